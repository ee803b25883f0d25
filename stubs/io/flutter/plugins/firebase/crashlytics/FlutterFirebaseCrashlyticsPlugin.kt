// Stands in for FlutterFire's Crashlytics plugin, its settings in memory.
package io.flutter.plugins.firebase.crashlytics

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCrashlyticsPlugin {
    var collectionEnabled = true
    val initializedApps = mutableListOf<String>()

    companion object {
        fun setCrashlyticsCollectionEnabled(plugin: FlutterFirebaseCrashlyticsPlugin?, arguments: Map<String, Any>?, source: TaskCompletionSource<Map<String, Any?>?>?) {
            // Only stores the flag in memory, while FlutterFire's plugin passes it on to
            // FirebaseCrashlytics.
            plugin!!.collectionEnabled = arguments!!["enabled"] as Boolean
            source!!.setResult(mapOf("isCrashlyticsCollectionEnabled" to plugin.collectionEnabled))
        }

        fun initializeApp(plugin: FlutterFirebaseCrashlyticsPlugin?, source: TaskCompletionSource<Void?>?, app: FirebaseApp?) {
            plugin!!.initializedApps += app!!.name
            source!!.setResult(null)
        }
    }
}
