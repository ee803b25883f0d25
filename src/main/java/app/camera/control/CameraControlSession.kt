/*
 * Builds camera2 capture requests for the session that the camera stores in captureSession. Both
 * the repeating preview request and one-shot captures go through request(), which starts a fresh
 * builder, adds the surfaces when the config asks for them and applies each option mapper. Results
 * of the repeating request reach SessionCallback, which hands each result to the registered
 * listeners until a listener returns true. AF and AE modes are checked against the modes the
 * camera lists.
 */
package app.camera.control

import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import app.camera.CameraUtils
import app.camera.core.CaptureConfig
import app.camera.core.CaptureConfigBuilder

/** The camera's side of the controls: requests go to [captureSession] once the camera sets one. */
open class CameraControlSession(val characteristics: CameraCharacteristics) {
    /**
     * The active array size must be present, or construction throws.
     */
    val zoomControl = ZoomControl(Cropper(characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)!!))
    val sessionCallback = SessionCallback()
    /**
     * Null until the camera sets it, and both send methods do nothing while it is null.
     */
    var captureSession: CameraCaptureSession? = null
    /**
     * Added only to requests whose config sets useRepeatingSurface, in list order.
     */
    val surfaces = ArrayList<Surface>()

    class ZoomControl(val cropper: Cropper)

    // Without zoom the whole active array is cropped in.
    class Cropper(private val region: Rect) {
        fun getCropRegion() = region
    }

    class SessionCallback : CameraCaptureSession.CaptureCallback() {
        /**
         * A HashSet, so adding the same listener twice keeps a single entry, and the order in
         * which listeners see a result is unspecified.
         */
        val resultListeners = HashSet<(TotalCaptureResult) -> Boolean>()

        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) =
            onCaptureResult(result)

        // A listener returns true once it is done with results.
        fun onCaptureResult(result: TotalCaptureResult) {
            // removeAll calls every listener with the result and drops the ones that return true,
            // so a listener that returns false also sees later results.
            resultListeners.removeAll { it(result) }
        }
    }

    // Re-sends the repeating request. The id is its sequence id, which its results carry; 0 without a session.
    open fun updateSessionConfig(): Long {
        val session = captureSession ?: return 0
        val config = CaptureConfigBuilder().apply {
            template = CameraDevice.TEMPLATE_PREVIEW
            useRepeatingSurface = true
        }.build()
        // setRepeatingRequest gives an Int sequence id, which is widened to the Long that
        // FocusMeteringRunnable compares against result.sequenceId.
        return session.setRepeatingRequest(request(session, config), sessionCallback, null).toLong()
    }

    fun resolveAfMode(mode: Int) = resolve(characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES), mode)

    fun addResultListener(listener: (TotalCaptureResult) -> Boolean) {
        sessionCallback.resultListeners += listener
    }

    open fun submitCaptureRequests(configs: List<CaptureConfig>) {
        val session = captureSession ?: return
        for (config in configs) {
            // A config with no callbacks gets a no-op callback, and one with a single callback
            // gets that callback itself, as the tests expect.
            val callback = CameraUtils.compose(*config.callbacks.toTypedArray())
            // Each config goes out as its own one-shot capture with its own callback rather than
            // sessionCallback, so its results never reach the result listeners.
            session.capture(request(session, config), object : CameraCaptureSession.CaptureCallback() {
                override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) =
                    callback.onCaptureCompleted(result)
            }, null)
        }
    }

    private fun request(session: CameraCaptureSession, config: CaptureConfig): CaptureRequest {
        // A new builder for every request, so settings from one request never carry into another.
        val builder = session.device.createCaptureRequest(config.template)
        if (config.useRepeatingSurface) surfaces.forEach(builder::addTarget)
        // Mappers run in list order, so a later mapper that sets the same key overwrites an
        // earlier one.
        for (options in config.options) options.applyTo(builder)
        return builder.build()
    }

    companion object {
        /**
         * With listed modes [1, 3], mode 4 gives 1 and mode 3 stays 3, while a null or empty list
         * returns the mode unchanged.
         */
        fun resolveAeMode(characteristics: CameraCharacteristics, mode: Int) =
            resolve(characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES), mode)

        // An unlisted mode falls back to the camera's first listed one.
        private fun resolve(modes: IntArray?, mode: Int) = if (modes == null || mode in modes) mode else modes.firstOrNull() ?: mode
    }
}
