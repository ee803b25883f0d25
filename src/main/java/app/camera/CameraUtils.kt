/*
 * Holds static camera and UI helpers in the companion object: running work on the main thread with
 * a lazily built handler, routing unhandled key events through view tags before API 28, blending
 * colors and testing how light they are, sorting camera lenses into focal-length buckets, mapping
 * config values, and compatibility lookups for bundles, theme colors and futures. Most helpers
 * stand alone. enumerateLensBuckets passes each camera's characteristics to getFocalLengthBucket,
 * and runOnMainThread and assertMainThread both use isOnMainThread. State kept between calls lives
 * in mainHandler, in a tracker stored on each routed view's tag, and in the scratch array that
 * isLightColor caches in ColorMath.
 */
package app.camera

import android.content.Context
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk
import androidx.concurrent.futures.Completer
import androidx.concurrent.futures.ResolvableFuture
import androidx.concurrent.futures.Resolver
import androidx.concurrent.futures.SafeFuture
import androidx.core.view.ViewCompat
import app.bundle.BundleApi34
import app.camera.quirk.DeviceQuirkRegistry
import app.camera.surface.CaptureCallback
import app.camera.surface.CaptureType
import app.camera.surface.ComboCaptureCallback
import app.camera.surface.NoOpCaptureCallback
import app.camera.usecase.ImageReaderProxy
import app.graphics.ColorMath
import app.handler.HandlerFactory
import app.ui.Slide
import app.util.Checks
import app.view.KeyEventTracker
import com.google.android.material.resources.MaterialAttributes
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.math.sqrt

abstract class CameraUtils {

    abstract fun applyPosition(slide: Slide, view: Float, startPosition: Float)
    abstract fun getResult(): Any?
    abstract fun observeKey(key: String, initialValue: (Any?) -> Any?): CameraUtils

    companion object {

        var initialized = false

        @Volatile
        @JvmField
        var mainHandler: Handler? = null

        /**
         * On the main thread the runnable runs at once, so its effects are visible when this
         * returns. From any other thread it is only queued on a new main-looper Handler and runs
         * later. If the post is refused, the state check fails rather than the work being silently
         * dropped.
         */
        fun runOnMainThread(runnable: Runnable) {
            if (isOnMainThread()) {
                runnable.run()
            } else {
                val posted = Handler(Looper.getMainLooper()).post(runnable)
                Checks.checkState(posted, "Unable to post to main thread")
            }
        }

        fun getMainHandler(): Handler {

            return mainHandler ?: synchronized(CameraUtils::class.java) {
                mainHandler ?: HandlerFactory.createAsync(Looper.getMainLooper()).also { mainHandler = it }

            }
        }


        var cachedMethod: Method? = null

        /**
         * Works only below API 28, routing the event to the view that captured its key code
         * through a KeyEventTracker kept in the view's tag. On API 28 and above it returns false
         * without doing anything.
         */
        fun dispatchUnhandledKeyEventBeforeCallback(
            view: View,
            event: KeyEvent,
        ): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                var manager = view.getTag(R.id.tag_unhandled_event) as KeyEventTracker?

                if (manager == null) {
                    manager = KeyEventTracker()
                    manager.trackedViews = null
                    manager.capturedKeys = null
                    manager.lastDispatchedEvent = null
                    view.setTag(R.id.tag_unhandled_event, manager)
                }

                val currentEvent = manager.lastDispatchedEvent
                // The last event is remembered by weak identity, so a second call with the same
                // KeyEvent object skips routing and returns false.
                if (currentEvent == null || currentEvent.get() !== event) {
                    manager.lastDispatchedEvent = WeakReference(event)
                    if (manager.capturedKeys == null) {
                        manager.capturedKeys = SparseArray()
                    }
                    val capturedKeys = manager.capturedKeys!!

                    var currentReceiver: WeakReference<View>? = null
                    // A key-up ends the capture, removing its entry so later presses of that key
                    // no longer go to the old receiver. Other actions only look the receiver up
                    // and leave the entry in place.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val index = capturedKeys.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            currentReceiver = capturedKeys.valueAt(index)
                            capturedKeys.removeAt(index)
                        }
                    }

                    if (currentReceiver == null) {
                        currentReceiver = capturedKeys[event.keyCode]
                    }

                    // Returns true whenever a receiver entry exists, even if its view was
                    // collected or detached and no listener ran.
                    if (currentReceiver != null) {
                        val current = currentReceiver.get()
                        if (current != null && current.isAttachedToWindow) {

                            val pendingUnhandledKeyEvents = current.getTag(R.id.tag_unhandled_key_event_manager) as ArrayList<*>?

                            if (pendingUnhandledKeyEvents != null) {
                                // Listeners are tried from the end of the list backwards, and the
                                // loop stops at the first one that reports the event handled.
                                for (i in pendingUnhandledKeyEvents.size - 1 downTo 0) {
                                    if ((pendingUnhandledKeyEvents[i] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(current, event)) break
                                }
                            }
                        }
                        return true
                    }
                }
            }
            return false
        }

        fun isOnMainThread(): Boolean {
            return Thread.currentThread() == Looper.getMainLooper().thread
        }

        fun assertMainThread() {
            Checks.checkState(isOnMainThread(), "Not in application's main thread")
        }


        /**
         * Scales the alpha of `baseColor` by `alpha` and composites the result over `color`.
         */
        fun blendColor(color: Int, baseColor: Int, alpha: Float): Int {
            val baseAlpha = Color.alpha(baseColor)
            // Example: a base alpha of 200 and alpha 0.5 give Math.round(100.0) = 100, so the base
            // color is composited over color at alpha 100.
            val alphaMod = Math.round(baseAlpha * alpha)
            val alphaBase = ColorMath.withAlpha(baseColor, alphaMod)
            return ColorMath.composite(alphaBase, color)
        }

        /**
         * Returns true if the color is not transparent and its relative luminance is above 0.5.
         */
        fun isLightColor(backgroundColor: Int): Boolean {

            // Only the exact value Color.TRANSPARENT returns false early. Any other color,
            // including one with zero alpha but nonzero RGB, is judged by its RGB channels alone.
            if (backgroundColor != Color.TRANSPARENT) {
                // The scratch array is created on first use and reused afterwards. Only its Y
                // entry affects the result.
                val tempArray = ColorMath.tempArray
                var outXyz: DoubleArray? = tempArray.get()
                if (outXyz == null) {
                    outXyz = DoubleArray(3)
                    tempArray.set(outXyz)
                }
                val red = Color.red(backgroundColor)
                val green = Color.green(backgroundColor)
                val blue = Color.blue(backgroundColor)
                if (outXyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }

                // Convert the sRGB channels to linear values.
                val sr = red / 255.0
                val linearRed = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
                val sg = green / 255.0
                val linearGreen = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
                val sb = blue / 255.0
                val linearBlue = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)

                outXyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0
                val luminance = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0
                outXyz[1] = luminance
                outXyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0

                // Example: white gives linear channels of 1.0 and Y = 100, so the ratio 1.0 > 0.5
                // is true. Gray 128 gives about 0.216 per channel and Y about 21.6, so it counts
                // as dark.
                if (luminance / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        /**
         * Returns each distinct bucket once, in the order first found. There are at most three
         * values, since getFocalLengthBucket only yields 0, 1 or 2. Cameras without focal or
         * sensor data add nothing.
         */
        fun enumerateLensBuckets(cameraManager: CameraManager): LinkedHashSet<Int> {
            val orderedLenses = LinkedHashSet<Int>()
            try {
                for (cameraId in cameraManager.cameraIdList) {
                    val characteristics =
                        cameraManager.getCameraCharacteristics(cameraId)

                    // If available, query the physical cameras instead of the logical one.
                    val physicalCameras = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        characteristics.physicalCameraIds
                    } else {
                        setOf<String>()
                    }
                    // A logical camera that lists physical cameras contributes their buckets
                    // instead of its own. A physical camera that fails is logged and skipped, and
                    // the rest continue.
                    if (physicalCameras.isNotEmpty()) {
                        for (physicalId in physicalCameras) {
                            try {
                                val physicalCharacteristics =
                                    cameraManager.getCameraCharacteristics(physicalId)
                                getFocalLengthBucket(physicalCharacteristics)?.let { bucket ->
                                    orderedLenses.add(bucket)
                                }
                            } catch (e: Exception) {
                                Log.w(
                                    "MobileScannerLensSelector",
                                    "Failed to get physical camera $physicalId characteristics",
                                    e
                                )
                            }
                        }
                    } else {
                        getFocalLengthBucket(characteristics)?.let { bucket ->
                            orderedLenses.add(bucket)
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure while listing or reading a logical camera stops the loop, but the
                // buckets gathered so far are still returned, possibly none.
                Log.e("MobileScannerLensSelector", "Failed to enumerate cameras", e)
            }

            return orderedLenses
        }

        /**
         * Returns null when focal lengths or sensor size are missing or invalid. Otherwise the 35
         * mm equivalent of the first focal length, truncated to an Int, maps to 1 below 20, 0 from
         * 20 to 35 and 2 above 35.
         */
        fun getFocalLengthBucket(characteristics: CameraCharacteristics): Int? {
            val focalLengths = characteristics.get(
                CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS
            )
            val sensorSize = characteristics.get(
                CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE
            )

            // Guard against unexpected values from CameraCharacteristics.
            if (focalLengths == null || focalLengths.isEmpty() || sensorSize == null) {
                return null
            }

            // Select only the first focal length value
            val focalLengthMm = focalLengths[0]

            // Validate parameters.
            if (sensorSize.width <= 0 || sensorSize.height <= 0 || focalLengthMm < 0) {
                return null
            }

            // Calculate equivalent full frame 35mm focal length for camera.
            val baselineCrop = 43.27f
            // Example: a 6.4 x 4.8 mm sensor has a diagonal of 8.0, giving a crop of 43.27 / 8 =
            // 5.40875. A 4.0 mm lens then becomes 21.6, truncated to 21, which is bucket 0. A 2.0
            // mm lens gives 10 (bucket 1) and an 8.0 mm lens gives 43 (bucket 2).
            val cameraCrop = baselineCrop / sqrt(
                sensorSize.width * sensorSize.width + sensorSize.height * sensorSize.height
            )
            val fullFrame35mmFocalLength = focalLengthMm * cameraCrop
            val value = fullFrame35mmFocalLength.toInt()

            if (value < 0) {
                return null
            }

            return when {
                value < 20 -> 1
                value <= 35 -> 0
                else -> 2
            }
        }

        /**
         * Image capture yields 5 for capture mode 2 and 1 otherwise. Video capture yields 1 when
         * PreviewUnderExposureQuirk is registered and 3 when it is not. Every other use case
         * yields 1.
         */
        fun mapUseCaseToType(
            useCase: CaptureType,
            captureMode: Int,
        ): Int {
            return when (useCase) {
                CaptureType.IMAGE_CAPTURE -> if (captureMode == 2) {
                    5
                } else {
                    1
                }

                CaptureType.VIDEO_CAPTURE -> if (DeviceQuirkRegistry.quirks.get(PreviewUnderExposureQuirk::class.java) != null) {
                    1
                } else {
                    3
                }

                else -> 1
            }
        }

        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun <P> getParcelableCompat(
            bundle: Bundle,
            key: String,
            clazz: Class<P>,
        ): P? {

            // API 34 and above delegate the typed lookup to BundleApi34. Older versions read an
            // untyped Parcelable and return it only if it is an instance of clazz, so a missing
            // key, a null value or a value of another type all give null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

                return BundleApi34.getParcelable(bundle, key, clazz)
            }
            val value = bundle.getParcelable<Parcelable>(key)


            if (clazz.isInstance(value)) {

               return clazz.cast(value)

            }
            return null

        }


        fun formatMessage(value: Any, message: String): String {
            // Example: formatMessage(5, "Bad size") returns "Bad size value: 5".
            return "$message value: $value"
        }

        fun scrambleHash(hashCode: Int): Int {
            // Multiplies by a constant, rotates the 32-bit result left by 15 bits, then multiplies
            // by a second constant. Both multiplications wrap on overflow, so every Int input
            // gives an Int result.
            return Integer.rotateLeft(-862048943 * hashCode, 15) * 461845907

        }

        fun compose(vararg callbacks: CaptureCallback): CaptureCallback {
            val value = callbacks.asList()

            // No callbacks give a no-op callback, and exactly one is returned as is without
            // wrapping. Two or more are passed to ComboCaptureCallback as a list in argument
            // order.
            return if (value.isEmpty()) NoOpCaptureCallback() else if (value.size == 1) value[0] else ComboCaptureCallback(value)

        }

        fun newImageReader(
            width: Int,
            height: Int,
            format: Int,
            maxImages: Int,
        ): ImageReaderProxy {
            val imageReader = ImageReader.newInstance(width, height, format, maxImages)
            return ImageReaderProxy(imageReader)
        }


        fun resolveColorAttr(context: Context, attr: Int, defaultColor: Int): Int {

            val typedValue = MaterialAttributes.resolve(context, attr)
            return if (typedValue != null) {
                // A resource reference is loaded through getColor, and an inline color is taken
                // from the data field as is.
                if (typedValue.resourceId != 0) context.getColor(typedValue.resourceId) else typedValue.data
            } else defaultColor // return defaultColor if attribute not found
        }

        // Resolves a color from a view attribute
        fun resolveColorFromView(attr: Int, view: View): Int {
            val context = view.context
            // Unlike resolveColorAttr there is no default: an attribute that cannot be resolved
            // fails inside resolveTypedValueOrThrow, and the view's canonical class name is passed
            // along for it.
            val typedValue = MaterialAttributes.resolveTypedValueOrThrow(view.context, attr, view.javaClass.canonicalName)
            val colorResId = typedValue.resourceId
            return if (colorResId != 0) context.getColor(colorResId) else typedValue.data
        }

        fun createFuture(resolver: Resolver): SafeFuture {

            val completer = Completer()
            completer.cancellationFuture = ResolvableFuture.create()
            // The future is attached to the completer before the resolver runs, because the resolver
            // receives the completer.
            val future = SafeFuture(completer)
            completer.future = future
            // The resolver's class serves as the default tag. A non-null tag returned by
            // attachCompleter replaces it.
            completer.tag = resolver.javaClass
            try {
                val debugTag = resolver.attachCompleter(completer)
                if (debugTag != null) {
                    completer.tag = debugTag
                }

            } catch (resolverException: Exception) {

                // An Exception thrown by the resolver does not propagate. It fails the returned
                // future instead, so callers still get a future back.
                future.delegate.setException(resolverException)
            }
            return future
        }


    }


}
