package app.camera.usecase

import androidx.lifecycle.D_2
import androidx.lifecycle.E_2
import app.camera.MediatorLiveData
import app.camera.SwitchFunction

class SwitchRunnable(val case: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (case) {
            10 -> {
                // Subscribes mediator a to source b; the source is observed only while a is active.
                val mediator = a as MediatorLiveData
                val source = b as D_2
                val adapter = E_2(source, SwitchFunction(mediator, 0))
                mediator.sources[source] = adapter
                if (mediator.hasActiveObservers()) source.observeForever(adapter)
            }
        }
    }
}
