/*
 * Drives FocusMeteringController against a fake camera session with a 4000x3000 active array, one
 * AF mode and maxRegions regions per kind, which records every submitted capture request. start
 * requests focus with a 3000 ms auto-cancel, then waits on an empty task in the same executor so
 * work the controller queued earlier has run. send feeds a capture result with an AF state and
 * sequence id to the session callback.
 */
package app.camera.control

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics.*
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult.CONTROL_AF_STATE
import android.util.Rational
import androidx.camera.core.CameraControl.OperationCanceledException
import app.camera.core.CaptureConfig
import app.camera.core.MeteringPoint
import app.camera.core.MeteringPointGroups
import app.camera.options.CaptureRequestKeyMapper
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.TotalCaptureResultBuilder

@RunWith(RobolectricTestRunner::class)
class FocusMeteringControllerTest {
    private val executor = Executors.newScheduledThreadPool(0)
    private val submitted = ArrayList<CaptureConfig>()
    private val points = listOf(MeteringPoint(0f, 0f, 0.1f))
    private val controller = controller()

    private fun controller(maxRegions: Int = 1): FocusMeteringController {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        with(shadowOf(characteristics)) {
            set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
            set(CONTROL_AF_AVAILABLE_MODES, intArrayOf(1))
            for (key in listOf(CONTROL_MAX_REGIONS_AF, CONTROL_MAX_REGIONS_AE, CONTROL_MAX_REGIONS_AWB)) set(key, maxRegions)
        }
        val camera = object : CameraControlSession(characteristics) {
            override fun updateSessionConfig() = 5L
            override fun submitCaptureRequests(configs: List<CaptureConfig>) {
                submitted += configs
            }
        }
        return FocusMeteringController(camera, executor).apply { active = true }
    }

    private fun start(on: FocusMeteringController = controller, afPoints: List<MeteringPoint> = points): Future<*> =
        on.startFocusAndMetering(MeteringPointGroups(afPoints, points, points, 3000)).also { executor.submit(Runnable {}).get() }

    private fun send(afState: Int, sequence: Int) = controller.cameraControl.sessionCallback
        .onCaptureResult(TotalCaptureResultBuilder.newBuilder().set(CONTROL_AF_STATE, afState).setSequenceId(sequence).build())

    private fun failure(future: Future<*>) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    @Test
    fun completesWhenFocusLocks() {
        controller.previewAspectRatio = Rational(16, 9)
        val future = start()
        // The expected rect fits a 16:9 crop of the array, 4000x2250 from y 375: a 0.1 point at
        // (0, 0) spans 400 by 225 around (0, 375), and clipping to the array leaves 0..200 by
        // 262..487.
        assertEquals(Rect(0, 262, 200, 487), controller.afRectangles.single().rect)
        // The trigger value 1 is CONTROL_AF_TRIGGER_START.
        assertEquals(1, submitted.single().options.single().options.values[CaptureRequestKeyMapper.keyFor(CaptureRequest.CONTROL_AF_TRIGGER)])
        // The focus timeout lies 4 to 5 seconds out, beyond the 3000 ms auto-cancel, which is
        // armed as well.
        assertTrue(controller.timeoutFuture!!.getDelay(MILLISECONDS) in 4000..5000)
        assertNotNull(controller.autoCancelFuture)
        // A lock under sequence 4, before the 5 the fake updateSessionConfig returns, does not
        // count, and an active scan at 5 keeps the future pending.
        send(CONTROL_AF_STATE_FOCUSED_LOCKED, 4)
        send(CONTROL_AF_STATE_ACTIVE_SCAN, 5)
        assertFalse(future.isDone)
        send(CONTROL_AF_STATE_FOCUSED_LOCKED, 5)
        assertEquals(true, future.get())

        // With no AF points the request ends false on the first result at sequence 5, though AF is
        // inactive.
        val withoutAf = start(afPoints = listOf())
        send(CONTROL_AF_STATE_INACTIVE, 5)
        assertEquals(false, withoutAf.get())
    }

    @Test
    fun timersEndOnlyTheirRequest() {
        val first = start()
        // The id names the current request: a timeout with a stale id does nothing, and its last
        // argument picks a timeout (0, result false) or auto-cancel (1,
        // OperationCanceledException).
        val firstId = controller.focusTimeoutCounter
        FocusMeteringTimeout(controller, firstId, 0).run()
        assertEquals(false, first.get())
        val second = start()
        FocusMeteringTimeout(controller, firstId, 1).run()
        assertFalse(second.isDone)
        FocusMeteringTimeout(controller, controller.focusTimeoutCounter, 1).run()
        assertTrue(failure(second) is OperationCanceledException)
    }

    @Test
    fun secondCallCancelsFirst() {
        val first = start()
        val second = start()
        assertEquals("Cancelled by another startFocusAndMetering()", failure(first)?.message)
        assertFalse(second.isDone)
    }

    @Test
    fun failsWhenInactiveOrUnsupported() {
        // An inactive controller cancels at once, and a camera allowing zero regions rejects the
        // points with IllegalArgumentException.
        assertTrue(failure(start(controller().apply { active = false })) is OperationCanceledException)
        assertTrue(failure(start(controller(maxRegions = 0))) is IllegalArgumentException)
    }
}
