// Stands in for CameraX's CameraControl: only the exception its operations fail with when cancelled.
package androidx.camera.core

interface CameraControl {
    class OperationCanceledException(message: String) : Exception(message)
}
