/*
 * Reads options from a name-to-value map and falls back to a default only when the name is absent.
 */
package app.camera.surface

class OutputConfig(val options: Map<String, Any?>) {
    /**
     * A stored null or non-Int value makes the cast throw.
     */
    fun targetRotation(default: Int): Int = retrieveOption(OPTION_TARGET_ROTATION, default) as Int

    /**
     * A name that is present with a null value returns null, not the default.
     */
    fun retrieveOption(option: String, default: Any?): Any? = if (option in options) options[option] else default

    companion object {
        const val OPTION_TARGET_ROTATION = "targetRotation"
        const val OPTION_APP_TARGET_ROTATION = "appTargetRotation"
        const val OPTION_TARGET_RESOLUTION = "targetResolution"
    }
}
