// Stands in for Firestore's FirebaseFirestoreException, LoadBundleTask, PipelineResultObserver.
package com.google.firebase.firestore

import app.shared.PipelineResultSet
import com.google.android.gms.tasks.TaskCompletionSource

class FirebaseFirestoreException(message: String) : Exception(message)

// Answers with the number of documents loaded.
class LoadBundleTask : TaskCompletionSource<Int>()

fun interface PipelineResultObserver { fun onComplete(resultSet: PipelineResultSet) }
