package app.camera.usecase

import androidx.lifecycle.D_2

class KeyedObserverEntry(private val key: String?, private val source: D_2?, val result: Any?) {
    fun getKey(): String? = key

    fun getSource(): D_2? = source
}
