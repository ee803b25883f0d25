// Stands in for the theme attribute resolver that the support library holds under this one-letter name.
package android.support.v4.media.session

import android.content.Context
import android.util.TypedValue

object a_2 {
    fun B(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }

    fun C(context: Context, attr: Int, name: String?): TypedValue =
        B(context, attr) ?: throw IllegalArgumentException("$name needs theme attribute 0x${Integer.toHexString(attr)}")
}
