// Stands in for FlutterFire's Functions plugin, with callable functions in memory.
package io.flutter.plugins.firebase.functions

import com.google.android.gms.tasks.TaskCompletionSource

class FlutterFirebaseFunctionsPlugin {
    val functions = HashMap<String, (Any?) -> Any>()

    companion object {
        fun call(plugin: FlutterFirebaseFunctionsPlugin?, arguments: Map<String, Any>?, source: TaskCompletionSource<Map<String, Any>>?) {
            // Runs a lambda kept in memory rather than a deployed callable function.
            val function = plugin!!.functions.getValue(arguments!!["functionName"] as String)
            source!!.setResult(mapOf("data" to function(arguments["parameters"])))
        }
    }
}
