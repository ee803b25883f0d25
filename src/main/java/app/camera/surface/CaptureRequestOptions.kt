/*
 * Builds request options as a key-to-value map that keeps insertion order. from copies the
 * builder's map, so puts made after it do not change the built options.
 */
package app.camera.surface

import app.camera.state.CaptureRequestKeyEntry

enum class RequestPriority { HIGH_PRIORITY_REQUIRED }

class CaptureRequestOptionsBuilder private constructor() {
    /**
     * Putting a key again replaces its value but keeps its first position in the order.
     */
    val values = LinkedHashMap<CaptureRequestKeyEntry, Any?>()

    fun put(key: CaptureRequestKeyEntry, value: Any?) {
        values[key] = value
    }

    // One request's options are never merged with another's, so no priority can be outranked.
    fun putWithPriority(key: CaptureRequestKeyEntry, priority: RequestPriority, value: Any?) = put(key, value)

    companion object {
        fun create() = CaptureRequestOptionsBuilder()
    }
}

class CaptureRequestOptions(val values: Map<CaptureRequestKeyEntry, Any?>) {
    companion object {
        fun from(builder: CaptureRequestOptionsBuilder) = CaptureRequestOptions(LinkedHashMap(builder.values))
    }
}
