/*
 * Holds the state of one focus and metering request. startFocusAndMetering hands the work to
 * executor and returns a future. A FocusMeteringRunnable result listener completes that future
 * once AF settles, and a FocusMeteringTimeout ends it if focusTimeoutCounter still matches the
 * timeout's id. Whichever of the two runs first nulls completer, so only one of them sets the
 * outcome. getMeteringRectangles maps normalised points into crop-region coordinates.
 */
package app.camera.control

import android.graphics.Rect
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.params.MeteringRectangle
import android.util.Rational
import androidx.camera.core.CameraControl.OperationCanceledException
import androidx.concurrent.futures.Completer
import androidx.concurrent.futures.SafeFuture
import app.camera.CameraUtils
import app.camera.core.MeteringPoint
import app.camera.core.MeteringPointGroups
import app.camera.surface.CaptureCallback
import app.camera.surface.DispatchRunnable
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/** Runs one focus and metering request at a time; completes with whether focus locked. */
class FocusMeteringController(val cameraControl: CameraControlSession, val executor: ScheduledExecutorService) {
    var active = false
    var previewAspectRatio: Rational? = null
    /**
     * The listener of the current request, which the timeout removes from the session's listeners.
     */
    var resultListener: FocusMeteringRunnable? = null
    /**
     * Non-null while a request runs, and nulled by whichever of the listener or the timeout
     * completes it.
     */
    var completer: Completer? = null
    var autoCancelFuture: ScheduledFuture<*>? = null
    var timeoutFuture: ScheduledFuture<*>? = null
    var afRectangles = EMPTY_RECTANGLES
    var aeRectangles = EMPTY_RECTANGLES
    var awbRectangles = EMPTY_RECTANGLES
    val template = CameraDevice.TEMPLATE_PREVIEW
    var focusTriggered = false
    var focusDone = false
    /**
     * The last AF state seen in a result, or 0 when the result carried none.
     */
    var focusState = 0
    /**
     * Marks the current request, so a timeout holding a different id does nothing.
     */
    var focusTimeoutCounter = 0L

    /**
     * The work runs on executor rather than on the caller's thread, and the resolver returns null.
     */
    fun startFocusAndMetering(action: MeteringPointGroups): SafeFuture = CameraUtils.createFuture { completer ->
        executor.execute(DispatchRunnable(this, completer, action, 27))
        null
    }

    // The preview shows the middle of the crop region at its own aspect ratio; mode only names the kind.
    fun getMeteringRectangles(points: List<MeteringPoint>, maxRegions: Int, aspectRatio: Rational, cropRegion: Rect, mode: Int): ArrayList<MeteringRectangle> {
        val ratio = aspectRatio.toFloat()
        // Fits the aspect ratio inside the crop: the width is capped by the crop's width or by its
        // height times the ratio. With a 4000×3000 crop at 16:9 this gives a width of 4000, a
        // height of 2250, a left of 0 and a top of 375.
        val width = minOf(cropRegion.width().toFloat(), cropRegion.height() * ratio)
        val height = width / ratio
        val left = cropRegion.exactCenterX() - width / 2
        val top = cropRegion.exactCenterY() - height / 2
        val rectangles = ArrayList<MeteringRectangle>()
        // Points past maxRegions are dropped, 0 yields an empty list, and a negative count throws.
        for (point in points.take(maxRegions)) {
            val x = left + point.x * width
            val y = top + point.y * height
            val halfWidth = point.size * width / 2
            val halfHeight = point.size * height / 2
            // Continuing the example, the point (0.5, 0.5) with size 0.1 centres at (2000, 1500)
            // with half sizes 200 and 112.5, and toInt truncates that to Rect(1800, 1387, 2200,
            // 1612).
            val rect = Rect((x - halfWidth).toInt(), (y - halfHeight).toInt(), (x + halfWidth).toInt(), (y + halfHeight).toInt())
            // intersect clips rect to the crop in place and returns false when the two do not
            // overlap, so a point wholly outside the crop adds nothing.
            if (rect.intersect(cropRegion)) rectangles += MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)
        }
        return rectangles
    }

    companion object {
        val EMPTY_RECTANGLES = arrayOf<MeteringRectangle>()
    }
}

/** Completes the request once focus settles, on results of session update [sessionUpdateId] or later. */
class FocusMeteringRunnable(
    val controller: FocusMeteringController,
    val afAutoMode: Boolean,
    val sessionUpdateId: Long,
) : (TotalCaptureResult) -> Boolean {
    override fun invoke(result: TotalCaptureResult): Boolean {
        // Results from before the session update are ignored, and the listener stays registered.
        if (result.sequenceId < sessionUpdateId) return false
        // A missing AF state counts as 0, which matches neither locked state.
        val focusState = result.get(CaptureResult.CONTROL_AF_STATE) ?: 0
        controller.focusState = focusState
        val locked = focusState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
        if (!controller.focusDone) {
            // In auto AF mode the listener keeps waiting until AF reports locked or
            // not-focused-locked, and in any other mode the first qualifying result settles it.
            if (afAutoMode && !locked && focusState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) return false
            controller.focusDone = true
        }
        // The result is true only if focus was triggered and this result is locked. completer may
        // already be null if the timeout ran first.
        controller.completer?.set(controller.focusTriggered && locked)
        controller.completer = null
        // Returning true removes this listener from the session callback.
        return true
    }
}

/** Kind 0 ends the request unsuccessfully, kind 1 cancels it; only while [id] is the current request's. */
class FocusMeteringTimeout(val controller: FocusMeteringController, val id: Long, val kind: Int) : Runnable {
    override fun run() {
        // A newer request has changed the counter, so this timeout is stale.
        if (id != controller.focusTimeoutCounter) return
        // Null when the listener has already completed the request.
        val completer = controller.completer ?: return
        controller.completer = null
        // The listener is removed so that it cannot act on later results.
        controller.resultListener?.let(controller.cameraControl.sessionCallback.resultListeners::remove)
        if (kind == 0) completer.set(false) else completer.setException(OperationCanceledException("Cancelled by auto-cancel"))
    }
}

class FocusMeteringCaptureCallback : CaptureCallback()
