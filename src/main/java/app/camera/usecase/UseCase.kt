/*
 * Keeps a use case's configs and the camera it is bound to. mergeConfigs layers configs by key,
 * and notifyUpdated records currentConfig in the bound camera's map of active configs.
 */
package app.camera.usecase

import app.camera.surface.OutputConfig

/** A use case with its configs; kind picks which rotation options its builder records. */
class UseCase(var useCaseConfig: OutputConfig, val kind: Int) {
    var currentConfig = useCaseConfig
    var extendedConfig: OutputConfig? = null
    var cameraConfig: OutputConfig? = null
    var boundCamera: BoundCamera? = null

    fun camera() = boundCamera

    fun configBuilder(config: OutputConfig) = OutputConfigBuilder(kind, config)

    /** Later configs win: the camera's defaults, its info, this use case's own config, then the extended one. */
    fun mergeConfigs(info: OutputConfig, extended: OutputConfig?, camera: OutputConfig?): OutputConfig {
        val merged = HashMap<String, Any?>()
        // If the camera sets rotation 0 and this use case sets 90, the merge keeps 90, and null
        // configs are skipped.
        listOfNotNull(camera, info, useCaseConfig, extended).forEach { merged.putAll(it.options) }
        return OutputConfig(merged)
    }

    fun notifyUpdated() {
        // Does nothing while the use case is unbound.
        boundCamera?.onUseCaseUpdated(this)
    }

    /** The camera a use case is bound to; it runs each bound use case with its current config. */
    class BoundCamera(private val info: OutputConfig) {
        val activeConfigs = HashMap<UseCase, OutputConfig>()

        fun cameraInfo() = info

        fun onUseCaseUpdated(useCase: UseCase) {
            // Stores the config as it is now, so a later change to currentConfig needs another
            // notify.
            activeConfigs[useCase] = useCase.currentConfig
        }
    }
}
