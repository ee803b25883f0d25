/*
 * Describes the focus, exposure and white-balance points plus an auto-cancel delay, passed to
 * FocusMeteringController.startFocusAndMetering.
 */
package app.camera.core

/** A point normalised to the preview (0..1 on each axis); [size] is the region's share of the preview. */
class MeteringPoint(val x: Float, val y: Float, val size: Float)

class MeteringPointGroups(
    val afPoints: List<MeteringPoint>,
    val aePoints: List<MeteringPoint>,
    val awbPoints: List<MeteringPoint>,
    val autoCancelDurationMs: Long,
)
