/*
 * Loads emoji font bytes from a content provider. FontRequestWorker queries a file id and reads
 * that file on its executor, then reports the outcome to a FontRequestCallback. That callback
 * passes the outcome on and shuts its executor down whether loading succeeded or failed.
 */
package app.emoji

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import app.shared.EmojiLoadCallback
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class FontRequest(val context: Context)

interface FontProviderCallbackHolder {
    fun load(callback: FontRequestCallback)
}

/** Fetches the emoji font file from the font provider at [authority], following the FontsContract columns. */
class FontRequestWorker(private val context: Context, private val authority: String) : FontProviderCallbackHolder {
    val lock = Any()
    /**
     * Must be set before load, because load throws while it is still null.
     */
    var executor: Executor? = null

    override fun load(callback: FontRequestCallback) {
        // Only the read of executor is locked, and the query and file read run outside the lock.
        synchronized(lock) { executor!! }.execute {
            try {
                val resolver = context.contentResolver
                val uri = Uri.parse("content://$authority")
                // Any failure, including a null cursor, an empty result or a null stream, is
                // reported through onFailed.
                val fileId = resolver.query(uri, arrayOf("file_id"), "query = ?", arrayOf("emojicompat-emoji-font"), null)!!
                    .use { it.moveToFirst(); it.getLong(0) }
                val fileUri = ContentUris.withAppendedId(Uri.withAppendedPath(uri, "file"), fileId)
                // The whole file is read into memory before onLoaded is called.
                callback.onLoaded(resolver.openInputStream(fileUri)!!.use { it.readBytes() })
            } catch (e: Throwable) {
                callback.onFailed(e)
            }
        }
    }
}

/** Hands the worker's outcome on to [callback], then shuts the loading [executor] down. */
class FontRequestCallback(private val callback: EmojiLoadCallback, private val executor: ExecutorService) {
    fun onLoaded(font: ByteArray) {
        try {
            callback.onLoaded(font)
        } finally {
            // Runs even if the callback throws, so the executor is never left running.
            executor.shutdown()
        }
    }

    fun onFailed(error: Throwable) {
        try {
            callback.onFailed(error)
        } finally {
            executor.shutdown()
        }
    }
}
