/*
 * Lists the four kinds of use case that a capture can serve.
 */
package app.camera.surface

enum class CaptureType {
    IMAGE_CAPTURE,
    VIDEO_CAPTURE,
    PREVIEW,
    IMAGE_ANALYSIS,
}
