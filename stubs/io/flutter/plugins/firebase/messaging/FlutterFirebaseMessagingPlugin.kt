// Stands in for FlutterFire's Messaging plugin, its auto-init setting in memory.
package io.flutter.plugins.firebase.messaging

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseMessagingPlugin {
    var autoInitEnabled = false

    companion object {
        fun setAutoInitEnabled(plugin: FlutterFirebaseMessagingPlugin?, arguments: Map<String, Any>?, source: TaskCompletionSource<Map<String, Any?>>?) {
            // Only stores the flag, while FlutterFire sets it on FirebaseMessaging.
            plugin!!.autoInitEnabled = arguments!!["enabled"] as Boolean
            source!!.setResult(mapOf("isAutoInitEnabled" to plugin.autoInitEnabled))
        }
    }
}
