/*
 * Tests DispatchRunnable's fragment transition opcodes 6 to 8 on a real Activity and views: ending
 * a pending view transition and completing an animation effect, calling an enter shared element
 * callback, and measuring a view's bounds on screen.
 */
package app.camera.surface

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DispatchRunnableTransitionTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = FrameLayout(activity)
    private val view = View(activity)

    @Test fun op6() {
        container.addView(view)
        container.startViewTransition(view)
        // startViewTransition keeps the removed view attached until the transition ends, so a null
        // parent afterwards shows opcode 6 ended it.
        container.removeView(view)
        val operation = Operation(Fragment(null))
        val effect = AnimationEffect(AnimationInfo(operation))
        DispatchRunnable(container, view, effect, 6).run()
        assertEquals(listOf(null, listOf(effect)), listOf(view.parent, operation.completed))
    }

    @Test fun op7() {
        var got = listOf<Any>()
        fun operation(name: String) = Operation(Fragment(object : SharedElementCallback() {
            override fun onSharedElementEnd(names: List<String>, views: List<View>, snapshots: List<View>?) {
                got += listOf(name) + names + views
            }
        }))
        // Each run reports the operation name first; the expected order shows the "in" operation's
        // callback for a non-pop and the "out" one for a pop.
        for (pop in listOf(false, true)) DispatchRunnable(operation("in"), operation("out"), TransitionEffect(pop, mapOf("a" to view)), 7).run()
        assertEquals(listOf("in", "a", view, "out", "a", view), got)
    }

    @Test fun op8() {
        activity.setContentView(container)
        container.addView(view)
        view.layout(10, 20, 40, 60)
        val origin = IntArray(2)
        container.getLocationOnScreen(origin)
        val rect = Rect()
        DispatchRunnable(FragmentTransitionImpl(), view, rect, 8).run()
        rect.offset(-origin[0], -origin[1])
        assertEquals(Rect(10, 20, 40, 60), rect)
    }
}
