/*
 * Holds a single readiness flag and nothing else.
 */
package app.camera.processing

class ProcessingState(val ready: Boolean)
