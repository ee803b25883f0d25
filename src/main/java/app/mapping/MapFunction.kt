/*
 * Holds one integer kind and nothing else.
 */
package app.mapping

class MapFunction(val kind: Int)
