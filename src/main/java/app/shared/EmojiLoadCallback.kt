/*
 * Receives the emoji font bytes, or the error that stopped loading.
 */
package app.shared

interface EmojiLoadCallback {
    fun onLoaded(font: ByteArray)

    fun onFailed(error: Throwable)
}
