// Stands in for concurrent-futures' ResolvableFuture under its one-letter name.
package androidx.concurrent.futures

class p_2<V> : AbstractResolvableFuture<V>() {
    public override fun set(value: V?): Boolean = super.set(value)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)
}
