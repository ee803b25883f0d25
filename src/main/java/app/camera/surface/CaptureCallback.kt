/*
 * Defines capture callbacks with do-nothing defaults, a no-op callback, and a combined callback
 * that forwards every event to a list of callbacks.
 */
package app.camera.surface

import android.hardware.camera2.CaptureResult

/** What a capture's camera calls back. */
abstract class CaptureCallback {
    open fun onCaptureCompleted(result: CaptureResult) {}

    open fun onCaptureCancelled() {}
}

class NoOpCaptureCallback : CaptureCallback()

class ComboCaptureCallback(val callbacks: List<CaptureCallback>) : CaptureCallback() {
    /**
     * Callbacks are called in list order, and a callback listed twice is called twice.
     */
    override fun onCaptureCompleted(result: CaptureResult) = callbacks.forEach { it.onCaptureCompleted(result) }

    override fun onCaptureCancelled() = callbacks.forEach { it.onCaptureCancelled() }
}
