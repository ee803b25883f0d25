/*
 * Bundles chosen use-case and attached-surface stream specs with the maximum frame rate.
 */
package app.camera.surface

import java.util.HashMap

data class SurfaceStreamSpecQueryResult(
    val useCaseStreamSpecs: HashMap<*, *>,
    val attachedSurfaceStreamSpecs: HashMap<*, *>,
    val maxSupportedFrameRate: Int,
)
