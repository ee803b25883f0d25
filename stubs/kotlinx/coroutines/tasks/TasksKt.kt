// Stands in for kotlinx-coroutines' tasks TasksKt: the completion handler that cancels the task's token source.
package kotlinx.coroutines.tasks

import com.google.android.gms.tasks.CancellationTokenSource

object TasksKt {
    fun cancelTokenSource(source: CancellationTokenSource, throwable: Throwable?) = source.cancel()
}
