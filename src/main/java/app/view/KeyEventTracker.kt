/*
 * Holds per-view key tracking state behind weak references, so tracked views and events can still
 * be garbage-collected.
 */
package app.view

import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** Kept in a view's tag below API 28: the views recorded for each key code and the last event seen. */
class KeyEventTracker {
    var trackedViews: WeakHashMap<View, Boolean>? = null
    /**
     * The test expects a key-up to remove its key code from this array.
     */
    var capturedKeys: SparseArray<WeakReference<View>>? = null
    var lastDispatchedEvent: WeakReference<KeyEvent>? = null
}
