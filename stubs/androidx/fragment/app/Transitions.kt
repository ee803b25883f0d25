// Stands in for the fragment library's transition pieces (Fragment, special-effect operations and effects, FragmentTransitionImpl) under their one-letter names.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View
import androidx.core.app.SharedElementCallback

open class Fragment(private val enterTransitionCallback: SharedElementCallback?) {
    fun getEnterTransitionCallback() = enterTransitionCallback
}

/** An operation on fragment [c], holding the effects completed on it. */
class E0_2(val c: Fragment) {
    val completed = mutableListOf<f_2>()

    fun c(effect: f_2) {
        completed += effect
    }
}

class f_2(val c: Info) {
    class Info(val a: E0_2)
}

/** A shared element transition: [o] is true for a pop, [n] holds the shared elements by name. */
class n_2(val o: Boolean, val n: Map<String, View>)

object s0_2 {
    val a = z0_2()
}

class z0_2 {
    companion object {
        fun g(view: View, rect: Rect) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
