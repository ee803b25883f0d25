/*
 * Runs one deferred LiveData action chosen by case. Only case 10 acts, by wiring a source into a
 * mediator through an adapter, and any other case does nothing.
 */
package app.camera.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataObserverAdapter
import app.camera.MediatorLiveData
import app.camera.SwitchFunction

class SwitchRunnable(val case: Int, val firstArg: Any?, val secondArg: Any?) : Runnable {
    override fun run() {
        when (case) {
            10 -> {
                // Subscribes the mediator to the source, which is observed only while the mediator is active.
                val mediator = firstArg as MediatorLiveData
                val source = secondArg as LiveData<Any?>
                val adapter = LiveDataObserverAdapter(source, SwitchFunction(mediator, 0))
                mediator.sources[source] = adapter
                // Without active observers the source is only recorded in mediator.sources and is
                // not observed here.
                if (mediator.hasActiveObservers()) source.observeForever(adapter)
            }
        }
    }
}
