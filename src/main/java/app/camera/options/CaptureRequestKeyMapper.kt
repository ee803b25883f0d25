/*
 * Applies a set of request options to a CaptureRequest.Builder by passing each entry to a
 * MeteringResultDispatcher. keyFor wraps a camera2 key as the entry type used by the options map.
 */
package app.camera.options

import android.hardware.camera2.CaptureRequest
import app.camera.core.MeteringResultDispatcher
import app.camera.state.CaptureRequestKeyEntry
import app.camera.surface.CaptureRequestOptions

/** Sets its options on capture requests. */
class CaptureRequestKeyMapper(val options: CaptureRequestOptions) {
    fun applyTo(request: CaptureRequest.Builder) {
        val dispatcher = MeteringResultDispatcher(request)
        // Entries are applied in the map's iteration order, which CaptureRequestOptions keeps as
        // insertion order.
        for (entry in options.values) dispatcher.dispatch(entry.key, entry)
    }

    companion object {
        fun keyFor(key: CaptureRequest.Key<*>) = CaptureRequestKeyEntry(key)
    }
}
