package app.camera

import androidx.lifecycle.D_2
import androidx.lifecycle.E_2
import androidx.lifecycle.F_2
import app.camera.usecase.SwitchRunnable
import app.mapping.MapFunction
import app.observers.SourceMap

/**
 * Follows one source at a time and falls back to the constructor value when none is set.
 */
class MediatorLiveData : F_2 {

    var source: D_2? = null

    var sources: SourceMap = SourceMap()

    val mapFunction = MapFunction(2)

    val currentValue: Any?

    val initialValue: Any?

    constructor(defaultValue: Any?) : super() {
        currentValue = defaultValue
        initialValue = defaultValue
    }

    fun addSource(liveDataSource: F_2) {
        // The previous source's adapter is removed and unsubscribed before the new source is
        // stored, so two sources never feed this at once.
        val liveDataObserverAdapter: E_2? = source?.let {
            sources.remove(it) as E_2?
        }
        liveDataObserverAdapter?.let {
            it.a.removeObserver(it)
        }

        source = liveDataSource
        CameraUtils.runOnMainThread(SwitchRunnable(10, this, liveDataSource))

    }

    override fun getValue(): Any? {
        val liveData = source ?: return currentValue
        return liveData.value
    }

    public override fun onActive() {
        // Subscriptions exist only while active and are dropped again in onInactive.
        for (source in sources) {
            val liveDataObserverAdapter = source.value as E_2
            liveDataObserverAdapter.a.observeForever(liveDataObserverAdapter)
        }
    }

    public override fun onInactive() {
        for (source in sources) {
            val liveDataObserverAdapter = source.value as E_2
            liveDataObserverAdapter.a.removeObserver(liveDataObserverAdapter)
        }
    }

}
