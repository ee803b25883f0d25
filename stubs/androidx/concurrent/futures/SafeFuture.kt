// Stands in for concurrent-futures' CallbackToFutureAdapter.SafeFuture, which is package-private.
package androidx.concurrent.futures

import com.google.common.util.concurrent.ListenableFuture

/**
 * Cancelling, unlike the library, never notifies completer.
 */
class SafeFuture private constructor(val completer: Completer, val delegate: ResolvableFuture<Any?>) : ListenableFuture<Any?> by delegate {
    constructor(completer: Completer) : this(completer, ResolvableFuture.create())
}
