package app.camera.session

import android.hardware.camera2.CameraCaptureSession
import android.view.Surface

class SurfacePreparedListenerHolder(val callback: Callback) {
    // Not a CameraCaptureSession.StateCallback: its onSurfacePrepared takes non-null arguments, and the caller's may be null.
    fun interface Callback {
        fun onSurfacePrepared(session: CameraCaptureSession?, surface: Surface?)
    }
}
