/*
 * Calls the typed Bundle.getParcelable, which exists from API 33 on.
 */
package app.bundle

import android.os.Bundle

object BundleApi34 {
    fun <T> getParcelable(bundle: Bundle, key: String, clazz: Class<T>): T? = bundle.getParcelable(key, clazz)
}
