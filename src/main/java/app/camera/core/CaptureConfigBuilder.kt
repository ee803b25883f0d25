/*
 * Gathers a capture's template, surface choice, option mappers and callbacks, then freezes them
 * into a CaptureConfig that CameraControlSession turns into a request.
 */
package app.camera.core

import app.camera.options.CaptureRequestKeyMapper
import app.camera.surface.CaptureCallback

class CaptureConfig(
    val template: Int,
    val useRepeatingSurface: Boolean,
    val options: List<CaptureRequestKeyMapper>,
    val callbacks: List<CaptureCallback>,
)

class CaptureConfigBuilder {
    var template = 0
    var useRepeatingSurface = false
    private val options = ArrayList<CaptureRequestKeyMapper>()
    private val callbacks = ArrayList<CaptureCallback>()

    fun addOptions(options: CaptureRequestKeyMapper) {
        this.options += options
    }

    fun addCallback(callback: CaptureCallback) {
        callbacks += callback
    }

    /**
     * toList copies both lists, so later additions to the builder leave built configs unchanged.
     */
    fun build() = CaptureConfig(template, useRepeatingSurface, options.toList(), callbacks.toList())
}
