/*
 * Copies a config into an editable map, and useCaseConfig copies that map again, so edits made
 * after a build do not reach configs already built.
 */
package app.camera.usecase

import app.camera.surface.OutputConfig

class OutputConfigBuilder(val kind: Int, config: OutputConfig) {
    val mutableConfig = MutableConfig(HashMap(config.options))

    fun useCaseConfig() = OutputConfig(HashMap(mutableConfig.options))

    class MutableConfig(val options: HashMap<String, Any?>) {
        fun insertOption(option: String, value: Any?) {
            options[option] = value
        }
    }
}
