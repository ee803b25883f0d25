// Stands in for the fragment library's transition pieces (Fragment, special-effect operations and effects, FragmentTransitionImpl), whose members used here are internal there.
package androidx.fragment.app

import android.graphics.Rect
import android.view.View
import androidx.core.app.SharedElementCallback

open class Fragment(private val enterTransitionCallback: SharedElementCallback?) {
    fun getEnterTransitionCallback() = enterTransitionCallback
}

/** An operation on [fragment], holding the effects completed on it. */
class Operation(val fragment: Fragment) {
    val completed = mutableListOf<AnimationEffect>()

    fun completeEffect(effect: AnimationEffect) {
        completed += effect
    }
}

class AnimationEffect(val animationInfo: AnimationInfo)

class AnimationInfo(val operation: Operation)

/** A shared element transition: [isPop] is true for a pop, [sharedElements] holds the shared elements by name. */
class TransitionEffect(val isPop: Boolean, val sharedElements: Map<String, View>)

class FragmentTransitionImpl {
    companion object {
        /**
         * Unlike the library, which leaves rect untouched for a view not attached to a window,
         * this always sets rect.
         */
        fun getBoundsOnScreen(view: View, rect: Rect) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        }
    }
}
