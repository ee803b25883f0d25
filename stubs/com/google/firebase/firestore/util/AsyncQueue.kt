// Stands in for Firestore's AsyncQueue helpers that run a task and release a semaphore, or call a task on an executor.
package com.google.firebase.firestore.util

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

object AsyncQueue {
    fun runAndRelease(runnable: Runnable?, errors: Array<Throwable>?, semaphore: Semaphore?) {
        runCatching { runnable!!.run() }.onFailure { errors!![0] = it }
        semaphore!!.release()
    }

    fun callTask(callable: Callable<*>?, executor: Executor?, source: TaskCompletionSource<*>?) {
        source as TaskCompletionSource<Any?>
        executor!!.execute {
            try {
                source.setResult(callable!!.call())
            } catch (e: Exception) {
                source.setException(e)
            }
        }
    }
}
