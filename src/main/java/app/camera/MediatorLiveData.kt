/*
 * Exposes the value of one switchable source LiveData and falls back to a fixed default while no
 * source is set. addSource detaches the previous source's adapter taken from the source map, then
 * schedules a SwitchRunnable on the main thread. onActive and onInactive attach and detach every
 * adapter in that map as the mediator gains and loses observers.
 */
package app.camera

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataObserverAdapter
import androidx.lifecycle.MutableLiveData
import app.camera.usecase.SwitchRunnable
import app.mapping.MapFunction
import app.observers.SourceMap

class MediatorLiveData : MutableLiveData<Any?> {

    var source: LiveData<Any?>? = null

    var sources: SourceMap = SourceMap()

    val mapFunction = MapFunction(2)

    /**
     * Set once from the constructor argument. getValue returns it only until a source is assigned.
     */
    val currentValue: Any?

    val initialValue: Any?

    constructor(defaultValue: Any?) : super() {
        currentValue = defaultValue
        initialValue = defaultValue
    }

    fun addSource(liveDataSource: MutableLiveData<Any?>) {
        val liveDataObserverAdapter: LiveDataObserverAdapter? = source?.let {
            sources.remove(it)
        }
        liveDataObserverAdapter?.let {
            it.liveData.removeObserver(it)
        }

        source = liveDataSource
        CameraUtils.runOnMainThread(SwitchRunnable(10, this, liveDataSource))

    }

    override fun getValue(): Any? {
        val liveData = source ?: return currentValue
        return liveData.value
    }

    public override fun onActive() {
        for (entry in sources) {
            val liveDataObserverAdapter = entry.value
            liveDataObserverAdapter.liveData.observeForever(liveDataObserverAdapter)
        }
    }

    public override fun onInactive() {
        for (entry in sources) {
            val liveDataObserverAdapter = entry.value
            liveDataObserverAdapter.liveData.removeObserver(liveDataObserverAdapter)
        }
    }

}
