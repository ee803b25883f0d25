/*
 * Checks that MediatorLiveData starts with its given value and takes an added source's value at
 * once without observing that source while nobody watches it. Once observed, it forwards changes
 * from the newest source only, ignores the replaced one, and lets go of every source when its last
 * observer leaves.
 */
package app.camera

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediatorLiveDataTest {
    @Test
    fun followsOneSourceAtATimeWhileObserved() {
        val mediator = MediatorLiveData("none")
        assertEquals("none", mediator.value)
        val first = MutableLiveData<Any?>("a")
        mediator.addSource(first)
        assertEquals("a", mediator.value)
        assertFalse(first.hasObservers())

        val seen = ArrayList<Any?>()
        val observer = Observer<Any?> { seen.add(it) }
        mediator.observeForever(observer)
        first.value = "b"
        val second = MutableLiveData<Any?>("c")
        mediator.addSource(second)
        first.value = "dropped"
        second.value = "d"
        mediator.removeObserver(observer)
        second.value = "unobserved"

        // The observer first gets "a", the value held when it subscribed, then "c" at once when
        // the second source is added.
        assertEquals(listOf("a", "b", "c", "d"), seen)
        assertFalse(first.hasObservers() || second.hasObservers())
    }
}
