// Stands in for FlutterFire's Firestore pigeon types and plugin (store in memory).
package io.flutter.plugins.firebase.firestore

import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.*

class GeneratedAndroidFirebaseFirestore {
    class FirestorePigeonFirebaseApp {
        val documents = HashMap<String, Any?>()
        var indexConfiguration: String? = null
        var indexAutoCreation = false
    }

    class DocumentReferenceRequest(val path: String)

    enum class PersistenceCacheIndexManagerRequest { ENABLE_INDEX_AUTO_CREATION, DISABLE_INDEX_AUTO_CREATION, DELETE_ALL_INDEXES }

    fun interface Result<T> { fun success(result: T?) }

    fun interface VoidResult { fun success() }
}

object FlutterFirebaseFirestorePlugin {
    fun setIndexConfiguration(app: FirestorePigeonFirebaseApp?, indexConfiguration: String?, result: VoidResult?) {
        app!!.indexConfiguration = indexConfiguration
        result!!.success()
    }

    /**
     * Reads from the in-memory map, while FlutterFire's plugin fetches the document from
     * Firestore.
     */
    fun documentReferenceGet(request: DocumentReferenceRequest?, app: FirestorePigeonFirebaseApp?, result: Result<*>?) {
        (result as Result<Any?>).success(app!!.documents[request!!.path])
    }

    fun persistenceCacheIndexManagerRequest(app: FirestorePigeonFirebaseApp?, request: PersistenceCacheIndexManagerRequest?, result: VoidResult?) {
        // DELETE_ALL_INDEXES only clears the stored configuration here, while FlutterFire deletes
        // the cache's indexes.
        if (request == PersistenceCacheIndexManagerRequest.DELETE_ALL_INDEXES) app!!.indexConfiguration = null
        else app!!.indexAutoCreation = request == PersistenceCacheIndexManagerRequest.ENABLE_INDEX_AUTO_CREATION
        result!!.success()
    }

    fun writeBatchCommit(app: FirestorePigeonFirebaseApp?, writes: List<*>?, result: VoidResult?) {
        app!!.documents += writes as List<Pair<String, Any?>>
        result!!.success()
    }
}
