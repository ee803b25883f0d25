// Stands in for kotlinx-coroutines' FutureKt: the handler that settles a CompletableFuture on completion.
package kotlinx.coroutines.future

import java.util.concurrent.CompletableFuture

object FutureKt {
    /**
     * Success completes with null, where kotlinx completes with Unit or a result.
     */
    fun completeFuture(future: CompletableFuture<*>, throwable: Throwable?) {
        if (throwable == null) future.complete(null) else future.completeExceptionally(throwable)
    }
}
