// Stands in for Crashlytics' CrashlyticsCore, recording non-fatal errors in memory.
package com.google.firebase.crashlytics.internal.common

class CrashlyticsCore {
    val recordedErrors = mutableListOf<Pair<Throwable, Map<String, String>>>()

    companion object {
        fun logException(core: CrashlyticsCore?, error: Throwable?, values: Map<String, String>?) {
            core!!.recordedErrors += error!! to values.orEmpty()
        }
    }
}
