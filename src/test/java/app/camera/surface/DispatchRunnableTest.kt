/*
 * Covers DispatchRunnable opcodes 0 to 5, 28 and the fallback branch with app and Android objects
 * under Robolectric. calls collects, in order, whatever each listener or callback receives, and
 * every test compares it with the expected sequence. Opcode 2 is checked twice: with no emoji font
 * provider it fails at once, and with a system provider, a cursor row and a font stream it loads
 * the font bytes on the executor.
 */
package app.camera.surface

import android.content.Intent
import android.content.pm.*
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraMetadataNative
import android.net.Uri
import android.view.Surface
import androidx.lifecycle.*
import app.camera.core.MeteringResultDispatcher
import app.camera.processing.ProcessingState
import app.camera.session.SurfacePreparedListenerHolder
import app.camera.state.CameraStateController
import app.camera.state.CaptureRequestKeyEntry
import app.camera.usecase.KeyedObserverEntry
import app.emoji.FontRequest
import app.monitor.RequestMonitorEntry
import app.shared.EmojiLoadCallback
import app.tasks.RequestTask
import java.util.concurrent.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.fakes.RoboCursor

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTest {
    private val calls = mutableListOf<Any?>()

    @Test fun op0() {
        val holder = TaskResultHolder(object : TaskResultHolder.Listener {
            override fun onSuccess(results: List<*>?) { calls += results }
            override fun onError(error: Throwable) { calls += error.message }
        })
        // A null first argument reports the list as success; a Throwable reports its message as an
        // error.
        DispatchRunnable(null, holder, listOf(1), 0).run()
        DispatchRunnable(Error("e"), holder, listOf(2), 0).run()
        assertEquals(listOf(listOf(1), "e"), calls)
    }

    @Test fun op1() {
        val source = MutableLiveData<Any?>()
        val observer = Observer<Any?> {}
        source.observeForever(observer)
        // The entry with no LiveData comes first and must not stop the observer being removed from
        // the second entry's source.
        DispatchRunnable(arrayListOf(KeyedObserverEntry("a", null, 0), KeyedObserverEntry(null, source, 0)), observer, null, 1).run()
        assertEquals(false, source.hasObservers())
    }

    private val callback = object : EmojiLoadCallback {
        override fun onLoaded(font: ByteArray) { calls += String(font) }
        override fun onFailed(error: Throwable) { calls += error.message }
    }

    @Test fun op2WithoutProviderFails() {
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        DispatchRunnable(FontRequest(RuntimeEnvironment.getApplication()), callback, executor, 2).run()
        assertEquals(listOf("EmojiCompat font provider not available on this device."), calls)
        // The executor is shut down even on this failure path.
        assertTrue(executor.isShutdown)
    }

    @Test fun op2() {
        val context = RuntimeEnvironment.getApplication()
        val system = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM }
        // The provider is marked as a system app, and its authority matches the content URI
        // registered below.
        Shadows.shadowOf(context.packageManager).addResolveInfoForIntent(Intent("androidx.content.action.LOAD_EMOJI_FONT"),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = "fonts"; applicationInfo = system } })
        val resolver = Shadows.shadowOf(context.contentResolver)
        // The query answers file id 7, and the stream registered for that file's URI holds the
        // bytes of "font".
        resolver.setCursor(RoboCursor().apply { setColumnNames(listOf("file_id")); setResults(arrayOf(arrayOf(7))) })
        resolver.registerInputStream(Uri.parse("content://fonts/file/7"), "font".byteInputStream())
        val executor = Executors.newFixedThreadPool(1) as ThreadPoolExecutor
        DispatchRunnable(FontRequest(context), callback, executor, 2).run()
        // Loading runs on the executor, which is shut down when it ends, so awaiting termination
        // waits for the callback.
        executor.awaitTermination(5, TimeUnit.SECONDS)
        assertEquals(listOf("font"), calls)
    }

    @Test fun op3And5() {
        // Opcodes 3 and 5 run the first runnable when the state was built with true and the second
        // otherwise, giving 1, 1, 0, 0.
        for (on in listOf(true, false)) for ((state, opcode) in listOf(CameraStateController(on) to 3, ProcessingState(on) to 5))
            DispatchRunnable(state, Runnable { calls += 1 }, Runnable { calls += 0 }, opcode).run()
        assertEquals(listOf(1, 1, 0, 0), calls)
    }

    @Test fun op4() {
        val request = CaptureRequest.Builder(CameraMetadataNative(), false, -1, "0", null)
        val option = mapOf("afMode" to CaptureRequest.CONTROL_AF_MODE_AUTO).entries.first()
        // The entry's value is written into the builder under the key the CaptureRequestKeyEntry
        // wraps, so CONTROL_AF_MODE becomes AUTO.
        DispatchRunnable(MeteringResultDispatcher(request), CaptureRequestKeyEntry(CaptureRequest.CONTROL_AF_MODE), option, 4).run()
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, request.get(CaptureRequest.CONTROL_AF_MODE))
    }

    @Test fun op28() {
        val surface = Surface(SurfaceTexture(0))
        val callback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {}
            override fun onConfigureFailed(session: CameraCaptureSession) {}
            override fun onSurfacePrepared(session: CameraCaptureSession?, prepared: Surface?) { calls += prepared }
        }
        DispatchRunnable(SurfacePreparedListenerHolder(callback), null as Any?, surface, 28).run()
        assertEquals(listOf(surface), calls)
    }

    @Test fun elseBranch() {
        val task = object : RequestTask<Any, Any> {}
        val monitor = RequestMonitorEntry(mutableListOf(task, task))
        DispatchRunnable(monitor, null as Any?, task, -1).run()
        // The task is removed once, so of its two entries one remains.
        assertEquals(listOf(task), monitor.pendingTasks)
    }
}
