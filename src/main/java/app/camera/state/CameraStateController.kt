/*
 * Carries a single enabled flag and no behaviour.
 */
package app.camera.state

class CameraStateController(val enabled: Boolean)
