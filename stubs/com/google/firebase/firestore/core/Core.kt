// Stands in for Firestore's AsyncEventListener and FirestoreClient (its store in memory).
package com.google.firebase.firestore.core

import app.shared.PipelineResultSet
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.*
import com.google.firebase.firestore.bundle.BundleReader

class AsyncEventListener<T>(val listener: (Any?, FirebaseFirestoreException?) -> Unit) {
    var muted = false

    companion object {
        fun onEvent(listener: AsyncEventListener<*>?, value: Any?, error: FirebaseFirestoreException?) {
            // Calls the listener on the caller's thread, unlike Firestore, which posts the call to
            // the listener's executor.
            if (!listener!!.muted) listener.listener(value, error)
        }
    }
}

class FirestoreClient {
    val writeBatches = mutableListOf<List<*>>()
    val documents = HashMap<String, Any?>()
    val namedQueries = HashMap<String, Any?>()

    companion object {
        // Answers with the batch id.
        fun write(client: FirestoreClient?, items: List<*>?, source: TaskCompletionSource<*>?) {
            client!!.writeBatches.add(items!!)
            (source as TaskCompletionSource<Any?>).setResult(client.writeBatches.size)
        }

        fun loadBundle(client: FirestoreClient?, reader: BundleReader?, task: LoadBundleTask?) {
            client!!.documents += reader!!.documents
            task!!.setResult(reader.documents.size)
        }

        fun executePipeline(client: FirestoreClient?, resultSet: PipelineResultSet?, observer: PipelineResultObserver?) {
            resultSet!!.results.addAll(client!!.documents.values)
            observer!!.onComplete(resultSet)
        }

        fun getNamedQuery(client: FirestoreClient?, name: String?, source: TaskCompletionSource<Void>?) {
            (source as TaskCompletionSource<Any?>).setResult(client!!.namedQueries[name])
        }
    }
}
