/*
 * Holds a listener that is told a task's results or its error.
 */
package app.camera.surface

class TaskResultHolder(val listener: Listener) {
    interface Listener {
        fun onSuccess(results: List<*>?)

        fun onError(error: Throwable)
    }
}
