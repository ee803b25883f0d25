// Stands in for concurrent-futures' CallbackToFutureAdapter.Resolver under its one-letter name.
package androidx.concurrent.futures

fun interface l_2 {
    fun f(completer: k_2): Any?
}
