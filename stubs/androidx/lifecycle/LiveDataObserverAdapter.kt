// Stands in for lifecycle's MediatorLiveData.Source, which is private there: observes one source and hands its values on.
package androidx.lifecycle

class LiveDataObserverAdapter(val liveData: LiveData<Any?>, private val onValue: (Any?) -> Any?) : Observer<Any?> {
    /**
     * Unlike the library, repeated versions are never filtered.
     */
    override fun onChanged(value: Any?) {
        onValue(value)
    }
}
