/*
 * Throws IllegalStateException when a check is false, and turns Surface rotation constants into
 * degrees, rejecting any other value with IllegalArgumentException.
 */
package app.util

import android.view.Surface

object Checks {
    fun checkState(state: Boolean, message: String) {
        if (!state) throw IllegalStateException(message)
    }

    fun rotationToDegrees(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_0 -> 0
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> throw IllegalArgumentException("Unsupported surface rotation: $rotation")
    }
}
