// Stands in for lifecycle's LiveData, MutableLiveData, Observer and MediatorLiveData.Source under one-letter names.
package androidx.lifecycle

typealias D_2 = LiveData<Any?>
typealias F_2 = MutableLiveData<Any?>
typealias G_2 = Observer<Any?>

class E_2(val a: D_2, private val onValue: (Any?) -> Any?) : G_2 {
    override fun onChanged(value: Any?) {
        onValue(value)
    }
}
