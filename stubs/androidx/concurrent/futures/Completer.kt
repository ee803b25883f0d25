// Stands in for concurrent-futures' CallbackToFutureAdapter.Completer, whose constructor and fields are package-private.
package androidx.concurrent.futures

class Completer {
    var tag: Any? = null
    var future: SafeFuture? = null
    var cancellationFuture: ResolvableFuture<Void>? = null

    /**
     * Unlike the library, success never clears future.
     */
    fun set(value: Any?): Boolean = future?.delegate?.set(value) ?: false

    fun setException(t: Throwable): Boolean = future?.delegate?.setException(t) ?: false
}
