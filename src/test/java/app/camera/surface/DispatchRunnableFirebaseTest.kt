/*
 * Checks DispatchRunnable opcodes 9 to 26 against Firebase and FlutterFire plugin objects. Each
 * run performs one action chosen by the opcode; dispatch runs it and returns what the shared
 * TaskCompletionSource was completed with, so every callback here writes its outcome into source.
 * done is a void result that completes source with store.
 */
package app.camera.surface

import app.shared.PipelineResultSet
import com.google.android.gms.tasks.*
import com.google.firebase.*
import com.google.firebase.crashlytics.internal.common.*
import com.google.firebase.firestore.*
import com.google.firebase.firestore.bundle.*
import com.google.firebase.firestore.core.*
import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth
import io.flutter.plugins.firebase.core.*
import io.flutter.plugins.firebase.crashlytics.*
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.*
import io.flutter.plugins.firebase.functions.*
import io.flutter.plugins.firebase.messaging.*
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableFirebaseTest {
    private val source = TaskCompletionSource<Any?>()
    private val client = FirestoreClient()
    private val store = FirestorePigeonFirebaseApp()
    private val done = VoidResult { source.setResult(store) }

    private fun dispatch(second: Any?, first: Any?, third: Any?, opcode: Int): Any? {
        DispatchRunnable(second, first, third, opcode).run()
        // The result is read at once, so each action must complete source synchronously; reading
        // an unfinished Task's result throws IllegalStateException.
        return source.task.result
    }

    private fun app(name: String) = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), FirebaseOptions.Builder().setApplicationId("id").setProjectId("p").build(), name)

    @Test fun op9() {
        val core = CrashlyticsCore()
        val error = Exception()
        // Built without an opcode, this run is expected to record the error with its custom keys
        // on the CrashlyticsCore.
        DispatchRunnable(core, error, mapOf("k" to "v")).run()
        assertEquals(listOf(error to mapOf("k" to "v")), core.recordedErrors)
    }

    @Test fun op10() {
        val error = FirebaseFirestoreException("x")
        // The listener is not muted, so it gets the null value and the exception.
        assertEquals(null to error, dispatch(AsyncEventListener<Any> { value, failure -> source.setResult(value to failure) }, null, error, 10))
    }

    @Test fun op11() {
        DispatchRunnable(client, listOf("w"), source, 11).run()
        // The first batch gets id 1, the batch count after adding it.
        assertEquals(listOf(listOf("w")) to 1, client.writeBatches to source.task.result)
    }

    @Test fun op12() {
        val task = LoadBundleTask()
        DispatchRunnable(client, BundleReader(mapOf("a" to 5)), task, 12).run()
        // The bundle holds one document, so the task answers 1.
        assertEquals(1, task.task.result)
    }

    @Test fun op13() {
        client.documents["a"] = 5
        assertEquals(listOf(5), dispatch(client, PipelineResultSet(), PipelineResultObserver { source.setResult(it.results) }, 13))
    }

    @Test fun op14() {
        client.namedQueries["q"] = "query"
        assertEquals("query", dispatch(client, "q", source, 14))
    }

    @Test fun op15() {
        val errors = arrayOfNulls<Throwable>(1)
        val semaphore = Semaphore(0)
        // The runnable's failure is caught into errors[0] and the semaphore is still released,
        // leaving one permit.
        DispatchRunnable(Runnable { error("x") }, errors, semaphore, 15).run()
        assertEquals("x" to 1, errors[0]!!.message to semaphore.availablePermits())
    }

    // The executor runs the callable on the calling thread, so source already holds 42.
    @Test fun op16() = assertEquals(42, dispatch(Callable { 42 }, Executor { it.run() }, source, 16))

    @Test fun op17() {
        val auth = GeneratedAndroidFirebaseAuth.AuthPigeonFirebaseApp()
        auth.currentUser = "ann"
        val result = object : GeneratedAndroidFirebaseAuth.Result<Void> {
            override fun success(result: Void?) = source.setResult(auth.tokenRefreshes)
            override fun error(error: Throwable) = throw error
        }
        // With a signed-in user and true, the test expects one token refresh before success.
        assertEquals(1, dispatch(auth, result, true, 17))
    }

    // An app is described by its name, app id and project id.
    @Test fun op18() = assertEquals(mapOf("name" to "core", "appId" to "id", "projectId" to "p"), dispatch(FlutterFirebaseCorePlugin(), app("core"), source, 18))

    @Test fun op19() = assertEquals(mapOf("isCrashlyticsCollectionEnabled" to false), dispatch(FlutterFirebaseCrashlyticsPlugin(), mapOf("enabled" to false), source, 19))

    @Test fun op20() {
        val plugin = FlutterFirebaseCrashlyticsPlugin()
        dispatch(plugin, source, app("c"), 20)
        assertEquals(listOf("c"), plugin.initializedApps)
    }

    @Test fun op21() {
        dispatch(store, "{}", done, 21)
        assertEquals("{}", store.indexConfiguration)
    }

    @Test fun op22() {
        store.documents["a"] = 7
        // The document named by the request is read from store and handed to the result.
        assertEquals(7, dispatch(DocumentReferenceRequest("a"), store, Result<Any?>(source::setResult), 22))
    }

    @Test fun op23() {
        dispatch(store, PersistenceCacheIndexManagerRequest.ENABLE_INDEX_AUTO_CREATION, done, 23)
        assertEquals(true, store.indexAutoCreation)
    }

    @Test fun op24() {
        // Each path and value pair is written into store's documents before done completes.
        dispatch(store, done, listOf("a" to 3), 24)
        assertEquals(3, store.documents["a"])
    }

    @Test fun op25() {
        val plugin = FlutterFirebaseFunctionsPlugin()
        plugin.functions["double"] = { it as Int * 2 }
        // The named function gets the parameters and its return is wrapped under data, so doubling
        // 4 gives 8.
        assertEquals(mapOf("data" to 8), dispatch(plugin, mapOf("functionName" to "double", "parameters" to 4), source, 25))
    }

    @Test fun op26() = assertEquals(mapOf("isAutoInitEnabled" to true), dispatch(FlutterFirebaseMessagingPlugin(), mapOf("enabled" to true), source, 26))
}
