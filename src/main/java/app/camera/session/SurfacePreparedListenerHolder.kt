/*
 * Holds a capture session state callback.
 */
package app.camera.session

import android.hardware.camera2.CameraCaptureSession

class SurfacePreparedListenerHolder(val callback: CameraCaptureSession.StateCallback)
