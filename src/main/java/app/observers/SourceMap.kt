/*
 * Maps each LiveData source to its observer adapter, keeping insertion order.
 */
package app.observers

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataObserverAdapter

class SourceMap : LinkedHashMap<LiveData<Any?>, LiveDataObserverAdapter>()
