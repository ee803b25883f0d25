// Stands in for concurrent-futures' CallbackToFutureAdapter.Resolver, which takes the real Completer.
package androidx.concurrent.futures

fun interface Resolver {
    fun attachCompleter(completer: Completer): Any?
}
