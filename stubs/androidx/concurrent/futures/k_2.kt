// Stands in for concurrent-futures' CallbackToFutureAdapter.Completer under its one-letter name.
package androidx.concurrent.futures

class k_2 {
    var a: Any? = null
    var b: n_2? = null
    var c: p_2<Any?>? = null

    fun set(value: Any?): Boolean = b?.b?.set(value) ?: false

    fun b(t: Throwable): Boolean = b?.b?.setException(t) ?: false
}
