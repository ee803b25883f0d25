/*
 * Registers one fake camera with a single 4.25 focal length and a 6.17 by 4.55 sensor, then prints
 * the lens buckets CameraUtils finds and whether white and navy count as light. It then drives a
 * MediatorLiveData in a fixed order: it reads the value before any source exists, adds a source,
 * attaches an observer and finally changes the source.
 */
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SizeF
import androidx.lifecycle.MutableLiveData
import app.camera.CameraUtils
import app.camera.MediatorLiveData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)!!
        val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
        // The bucket test expects this focal length on this sensor to land in bucket 0.
        shadowOf(camera).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4.25f))
        shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.17f, 4.55f))
        // An empty capability list matches the test helper's camera that has no physical IDs.
        shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf())
        shadowOf(manager).addCamera("0", camera)
        println("lens buckets: ${CameraUtils.enumerateLensBuckets(manager)}")
        println("white is light: ${CameraUtils.isLightColor(Color.WHITE)}, navy is light: ${CameraUtils.isLightColor(Color.rgb(0, 0, 128))}")

        val mediator = MediatorLiveData("no source yet")
        println("mediator: ${mediator.value}")
        val source = MutableLiveData<Any?>("first value")
        mediator.addSource(source)
        mediator.observeForever { println("mediator observed: $it") }
        source.value = "second value"
    }
}
