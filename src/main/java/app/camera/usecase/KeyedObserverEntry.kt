/*
 * Pairs an optional key and LiveData source with a result value.
 */
package app.camera.usecase

import androidx.lifecycle.LiveData

class KeyedObserverEntry(private val key: String?, private val source: LiveData<Any?>?, val result: Any?) {
    fun getKey(): String? = key

    fun getSource(): LiveData<Any?>? = source
}
