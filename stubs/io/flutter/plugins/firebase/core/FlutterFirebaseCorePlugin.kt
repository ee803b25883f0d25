// Stands in for FlutterFire's core plugin: describes a FirebaseApp to Flutter.
package io.flutter.plugins.firebase.core

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FlutterFirebaseCorePlugin {
    companion object {
        fun describeApp(plugin: FlutterFirebaseCorePlugin?, app: FirebaseApp?, source: TaskCompletionSource<Map<String, Any?>?>?) {
            val options = app!!.options
            source!!.setResult(mapOf("name" to app.name, "appId" to options.applicationId, "projectId" to options.projectId))
        }
    }
}
