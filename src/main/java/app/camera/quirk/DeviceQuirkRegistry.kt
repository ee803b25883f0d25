/*
 * Keeps one shared list of quirk objects, looked up by class.
 */
package app.camera.quirk

object DeviceQuirkRegistry {
    val quirks = Quirks()

    class Quirks : ArrayList<Any>() {
        fun <T> get(type: Class<T>): T? = firstOrNull { type.isInstance(it) }?.let { type.cast(it) }
    }
}
