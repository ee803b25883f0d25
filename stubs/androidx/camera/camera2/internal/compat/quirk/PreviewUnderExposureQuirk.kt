// Stands in for CameraX's PreviewUnderExposureQuirk, a marker registered for devices whose preview is under-exposed.
package androidx.camera.camera2.internal.compat.quirk

class PreviewUnderExposureQuirk
