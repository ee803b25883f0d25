/*
 * Creates a Handler whose messages are asynchronous, using createAsync from API 28 and the
 * three-argument constructor below that.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper

object HandlerFactory {
    fun createAsync(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(looper) else Handler(looper, null, true)
}
