/*
 * Writes one option entry's value onto a capture request builder, under the camera2 key that the
 * key entry wraps.
 */
package app.camera.core

import android.hardware.camera2.CaptureRequest
import app.camera.state.CaptureRequestKeyEntry

/** Sets option values on the capture request it serves. */
class MeteringResultDispatcher(val request: CaptureRequest.Builder) {
    @Suppress("UNCHECKED_CAST")
    fun dispatch(keyEntry: CaptureRequestKeyEntry, mapEntry: Map.Entry<*, *>) {
        request.set(keyEntry.key as CaptureRequest.Key<Any?>, mapEntry.value)
    }
}
