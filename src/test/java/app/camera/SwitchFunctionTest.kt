/*
 * Tests SwitchFunction cases 1 and 11 on ScannerSession objects whose UseCase starts at rotation 0
 * and 1920x1080 with a chosen kind. Case 11 takes a new target rotation: without a bound camera it
 * rewrites the use case's own config, and with one it merges the camera's options, the camera
 * config and the rotation into a new config that it gives to the camera.
 */
package app.camera

import android.util.Size
import android.view.Surface
import app.camera.surface.OutputConfig
import app.camera.surface.OutputConfig.Companion.OPTION_APP_TARGET_ROTATION
import app.camera.surface.OutputConfig.Companion.OPTION_TARGET_RESOLUTION
import app.camera.surface.OutputConfig.Companion.OPTION_TARGET_ROTATION
import app.camera.usecase.KeyedObserverEntry
import app.camera.usecase.UseCase
import app.scanner.ScannerSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwitchFunctionTest {
    private fun session(kind: Int) = ScannerSession().apply {
        useCase = UseCase(OutputConfig(mapOf(OPTION_TARGET_ROTATION to Surface.ROTATION_0, OPTION_TARGET_RESOLUTION to Size(1920, 1080))), kind)
    }

    @Test
    fun case1GivesTheEntrysResult() {
        assertEquals(5, SwitchFunction(KeyedObserverEntry("key", null, 5), 1).invoke(null))
    }

    @Test
    fun rotationWithoutCameraIsStoredAndAQuarterTurnSwapsTheResolution() {
        val session = session(2)
        SwitchFunction(session, 11).invoke(Surface.ROTATION_90)
        val config = session.useCase!!.currentConfig
        assertEquals(Surface.ROTATION_90, config.targetRotation(-1))
        assertEquals(Surface.ROTATION_90, config.retrieveOption(OPTION_APP_TARGET_ROTATION, null))
        // Turning 90 degrees from rotation 0 swaps width and height, so 1920x1080 becomes
        // 1080x1920.
        assertEquals(Size(1080, 1920), config.retrieveOption(OPTION_TARGET_RESOLUTION, null))

        val kindZero = session(0)
        SwitchFunction(kindZero, 11).invoke(Surface.ROTATION_180)
        // With kind 0 the app rotation option is not stored and the resolution stays unswapped; a
        // session with no use case just returns Unit.
        assertNull(kindZero.useCase!!.currentConfig.retrieveOption(OPTION_APP_TARGET_ROTATION, null))
        assertEquals(Size(1920, 1080), kindZero.useCase!!.currentConfig.retrieveOption(OPTION_TARGET_RESOLUTION, null))
        assertEquals(Unit, SwitchFunction(ScannerSession(), 11).invoke(Surface.ROTATION_90))
    }

    @Test
    fun rotationWithCameraIsMergedAndNotifiedOnlyWhenItChanges() {
        val session = session(1)
        val useCase = session.useCase!!
        val camera = UseCase.BoundCamera(OutputConfig(mapOf("sensorOrientation" to 90, OPTION_TARGET_ROTATION to Surface.ROTATION_0)))
        useCase.boundCamera = camera
        useCase.cameraConfig = OutputConfig(mapOf("defaultFormat" to 35))
        SwitchFunction(session, 11).invoke(Surface.ROTATION_270)
        val merged = useCase.currentConfig
        // The merged config keeps the camera's sensor orientation and the camera config's format,
        // and the new rotation replaces the camera's rotation 0.
        assertEquals(listOf(90, 35, Surface.ROTATION_270), listOf("sensorOrientation", "defaultFormat", OPTION_TARGET_ROTATION).map { merged.retrieveOption(it, null) })
        assertSame(merged, camera.activeConfigs[useCase])

        SwitchFunction(session, 11).invoke(Surface.ROTATION_270)
        // Repeating the same rotation leaves the very same config object in place, so no new merge
        // is made.
        assertSame(merged, useCase.currentConfig)
    }
}
