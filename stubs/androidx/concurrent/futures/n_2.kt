// Stands in for concurrent-futures' CallbackToFutureAdapter.SafeFuture under its one-letter name.
package androidx.concurrent.futures

import com.google.common.util.concurrent.ListenableFuture

class n_2 private constructor(val a: k_2, val b: p_2<Any?>) : ListenableFuture<Any?> by b {
    constructor(completer: k_2) : this(completer, p_2())
}
