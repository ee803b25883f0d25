/*
 * Robolectric tests for CameraUtils that cover main-thread helpers, key event dispatch below API
 * 28, colour helpers, lens bucketing, capture type mapping, parcelable compatibility, message
 * formatting, callback composition, image readers, theme colours and futures. onApi temporarily
 * swaps the SDK level, and camera() builds fake characteristics that all share one sensor size.
 * Tests that touch shared state, such as the quirk list or the SDK level, restore it in a finally
 * block so that later tests see it unchanged.
 */
package app.camera

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.SizeF
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk
import androidx.concurrent.futures.Resolver
import app.camera.quirk.DeviceQuirkRegistry
import app.camera.surface.CaptureCallback
import app.camera.surface.CaptureType
import app.camera.surface.NoOpCaptureCallback
import app.view.KeyEventTracker
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CameraUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Sets Build.VERSION.SDK_INT by reflection for the block and restores it even if the block
     * throws.
     */
    private fun onApi(level: Int, block: () -> Unit) {
        val saved = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
        try { block() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", saved) }
    }

    /**
     * A null focal length leaves the key unset to model missing data, and physicalIds makes the
     * camera a logical multi-camera over those IDs.
     */
    private fun camera(focalLength: Float?, physicalIds: String? = null) =
        ShadowCameraCharacteristics.newCameraCharacteristics().also { c ->
            if (focalLength != null) shadowOf(c).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalLength))
            shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.17f, 4.55f))
            val logical = CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA
            shadowOf(c).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, if (physicalIds == null) intArrayOf() else intArrayOf(logical))
            // The ID list is stored as bytes ending in a NUL, which is the separator this key
            // uses.
            if (physicalIds != null) shadowOf(c).set(CameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_IDS, (physicalIds + "\u0000").toByteArray())
        }

    @Test
    fun runOnMainThreadRunsInlineOrPostsAndAssertMainThreadFailsElsewhere() {
        var runs = 0
        // On the main thread the block runs immediately.
        CameraUtils.runOnMainThread { runs++ }
        assertEquals(1, runs)
        var offMain: Throwable? = null
        val thread = Thread {
            // Off the main thread the block is posted, so runs stays at 1 after join until the
            // main looper idles.
            CameraUtils.runOnMainThread { runs++ }
            offMain = runCatching { CameraUtils.assertMainThread() }.exceptionOrNull()
        }
        thread.start()
        thread.join()
        assertEquals(1, runs)
        // Idling the main looper runs the posted block.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, runs)
        assertTrue(offMain is IllegalStateException)
    }

    @Test
    fun getMainHandlerMakesOneAsyncHandlerOnTheMainLooper() {
        val handler = CameraUtils.getMainHandler()
        // Every call is expected to return the same instance.
        assertSame(handler, CameraUtils.getMainHandler())
        assertSame(Looper.getMainLooper(), handler.looper)
        // Reads the handler's private async flag directly.
        assertTrue(ReflectionHelpers.getField<Boolean>(handler, "mAsynchronous"))
    }

    @Test
    fun dispatchUnhandledKeyEventBeforeCallbackCallsTheRecordedViewsListenersAndRemovesItOnKeyUpBelowApi28() {
        val view = View(context)
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)
        // Before any tracker is set on the view, the call reports that nothing was handled.
        assertFalse(CameraUtils.dispatchUnhandledKeyEventBeforeCallback(view, up))
        onApi(27) {
            val tracker = KeyEventTracker()
            tracker.capturedKeys = SparseArray<WeakReference<View>>().apply { put(KeyEvent.KEYCODE_ENTER, WeakReference(view)) }
            // The tracker records the view under ENTER, in the shape the dispatch reads below API
            // 28.
            view.setTag(R.id.tag_unhandled_event, tracker)
            // The view is attached to a window, and the looper is idled, before dispatch.
            context.getSystemService(WindowManager::class.java).addView(view, WindowManager.LayoutParams())
            shadowOf(Looper.getMainLooper()).idle()
            val heard = ArrayList<String>()
            // Listeners are expected to be tried from the end of the list and to stop at the first
            // one that returns true, so only "last" is heard.
            view.setTag(R.id.tag_unhandled_key_event_manager, arrayListOf(
                ViewCompat.OnUnhandledKeyEventListenerCompat { _, _ -> heard.add("first"); true },
                ViewCompat.OnUnhandledKeyEventListenerCompat { v, e -> heard.add("last"); v === view && e === up },
            ))
            assertTrue(CameraUtils.dispatchUnhandledKeyEventBeforeCallback(view, up))
            assertEquals(listOf("last"), heard)
            // The key-up is expected to remove ENTER from capturedKeys.
            assertEquals(0, tracker.capturedKeys!!.size())
            // A second key-up finds no recorded view and is not handled.
            assertFalse(CameraUtils.dispatchUnhandledKeyEventBeforeCallback(view, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)))
        }
    }

    @Test
    fun blendColorAndIsLightColor() {
        // 155 is midway between white's 255 and 55, which is what black at alpha 200 gives when
        // composited over white.
        assertEquals(Color.rgb(155, 155, 155), CameraUtils.blendColor(Color.WHITE, Color.argb(200, 0, 0, 0), 0.5f))
        assertTrue(CameraUtils.isLightColor(Color.WHITE))
        // Mid grey at 128 is expected to count as dark.
        assertFalse(CameraUtils.isLightColor(Color.rgb(128, 128, 128)))
        // Fully transparent is expected to count as not light.
        assertFalse(CameraUtils.isLightColor(Color.TRANSPARENT))
    }

    @Test
    fun enumerateLensBucketsReadsLogicalAndPhysicalCamerasAndSkipsMissingData() {
        val manager = context.getSystemService(CameraManager::class.java)!!
        shadowOf(manager).addCamera("0", camera(4.25f))
        shadowOf(manager).addCamera("1", camera(null))
        shadowOf(manager).addCamera("2", camera(2f, physicalIds = "3"))
        shadowOf(manager).addCamera("3", camera(10f))
        // By the bucket test, 4.25 falls in bucket 0, 2 in bucket 1 and 10 in bucket 2. The
        // expected [0, 2] therefore includes camera 3's bucket but not the logical camera's own
        // focal length, and nothing from camera 1.
        assertEquals(listOf(0, 2), CameraUtils.enumerateLensBuckets(manager).toList())
    }

    @Test
    fun getFocalLengthBucketSplitsAt20And35() {
        // Every camera here shares camera()'s sensor, so only the focal length varies.
        assertEquals(1, CameraUtils.getFocalLengthBucket(camera(2f)))
        assertEquals(0, CameraUtils.getFocalLengthBucket(camera(4.25f)))
        assertEquals(2, CameraUtils.getFocalLengthBucket(camera(10f)))
        assertNull(CameraUtils.getFocalLengthBucket(camera(-1f)))
    }

    @Test
    fun mapUseCaseToTypeFollowsCaptureModeAndPreviewQuirk() {
        // Capture mode 2 changes the type for image capture but not for preview, as the next lines
        // show.
        assertEquals(5, CameraUtils.mapUseCaseToType(CaptureType.IMAGE_CAPTURE, 2))
        assertEquals(1, CameraUtils.mapUseCaseToType(CaptureType.IMAGE_CAPTURE, 0))
        assertEquals(1, CameraUtils.mapUseCaseToType(CaptureType.PREVIEW, 2))
        assertEquals(3, CameraUtils.mapUseCaseToType(CaptureType.VIDEO_CAPTURE, 0))
        // The quirk list is a shared singleton, so it is cleared in finally to keep other tests
        // unaffected.
        DeviceQuirkRegistry.quirks.add(PreviewUnderExposureQuirk())
        try {
            assertEquals(1, CameraUtils.mapUseCaseToType(CaptureType.VIDEO_CAPTURE, 0))
        } finally {
            DeviceQuirkRegistry.quirks.clear()
        }
    }

    @Test
    fun getParcelableCompatGivesTheTypedValueOrNull() {
        val rect = Rect(1, 2, 3, 4)
        val bundle = Bundle().apply { putParcelable("r", rect) }
        // Checked at levels 33 and 35 so that either path the compatibility call may take must
        // give the same answers.
        for (level in listOf(33, 35)) onApi(level) {
            assertEquals(rect, CameraUtils.getParcelableCompat(bundle, "r", Rect::class.java))
            // A stored value of another class is expected to give null rather than throw.
            assertNull(CameraUtils.getParcelableCompat(bundle, "r", Point::class.java))
            assertNull(CameraUtils.getParcelableCompat(bundle, "missing", Rect::class.java))
        }
    }

    @Test
    fun formatMessageAndScrambleHash() {
        assertEquals("bad value: 7", CameraUtils.formatMessage(7, "bad"))
        // Pins the exact output for one input, so any change to the mixing shows up here.
        assertEquals(1783854075, CameraUtils.scrambleHash(42))
    }

    @Test
    fun composeCombinesOnlyTwoOrMoreCallbacks() {
        var calls = 0
        val counting = object : CaptureCallback() {
            override fun onCaptureCancelled() { calls++ }
        }
        // No callbacks give a no-op, a single callback comes back as the same instance, and three
        // entries give a combined callback that calls the repeated callback three times.
        assertTrue(CameraUtils.compose() is NoOpCaptureCallback)
        assertSame(counting, CameraUtils.compose(counting))
        CameraUtils.compose(counting, counting, counting).onCaptureCancelled()
        assertEquals(3, calls)
    }

    @Test
    fun newImageReaderWrapsAReaderOfTheGivenShape() {
        val reader = CameraUtils.newImageReader(640, 480, ImageFormat.YUV_420_888, 2).imageReader
        assertEquals(listOf(640, 480, ImageFormat.YUV_420_888, 2), listOf(reader.width, reader.height, reader.imageFormat, reader.maxImages))
    }

    @Test
    fun resolveColorFromThemeAttributesOrDefaultOrError() {
        context.setTheme(android.R.style.Theme_Material_Light)
        // Reads the expected colour straight from the theme to compare against.
        val accent = themeColor(context, android.R.attr.colorAccent)
        assertEquals(accent, CameraUtils.resolveColorAttr(context, android.R.attr.colorAccent, 0))
        // An attribute the test expects not to resolve falls back to the given default.
        assertEquals(Color.RED, CameraUtils.resolveColorAttr(context, 0x7f7f0001, Color.RED))
        // For an attribute that does not resolve to a colour on the view, the error message is
        // expected to name the view's class.
        val error = assertThrows(IllegalArgumentException::class.java) { CameraUtils.resolveColorFromView(android.R.attr.label, View(context)) }
        assertTrue(error.message!!.contains("android.view.View"))
    }

    private fun themeColor(context: Context, attr: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attr))
        // recycle in finally releases the TypedArray even if getColor throws.
        try { return array.getColor(0, 0) } finally { array.recycle() }
    }

    @Test
    fun createFutureIsCompletedOrFailedThroughItsResolver() {
        // A resolver that sets a value completes the future with that value.
        assertEquals("done", CameraUtils.createFuture(Resolver { it.set("done"); null }).get())
        val failure = IllegalStateException("no")
        // Both setting an exception and throwing from the resolver must surface as an
        // ExecutionException whose cause is that same exception object.
        for (resolver in listOf(Resolver { it.setException(failure) }, Resolver { throw failure })) {
            val error = assertThrows(ExecutionException::class.java) { CameraUtils.createFuture(resolver).get() }
            assertSame(failure, error.cause)
        }
    }
}
