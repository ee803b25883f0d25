/*
 * Collects results in a mutable list.
 */
package app.shared

class PipelineResultSet {
    val results = mutableListOf<Any?>()
}
