/*
 * A data class, so equal keys give equal entries and work as map keys.
 */
package app.camera.state

import android.hardware.camera2.CaptureRequest

data class CaptureRequestKeyEntry(val key: CaptureRequest.Key<*>)
