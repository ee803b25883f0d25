// Stands in for FlutterFire auth's pigeon types and FlutterFirebaseAuthUser (user in memory).
package io.flutter.plugins.firebase.auth

import io.flutter.plugins.firebase.auth.GeneratedAndroidFirebaseAuth.*

class GeneratedAndroidFirebaseAuth {
    class AuthPigeonFirebaseApp {
        var currentUser: String? = null
        var tokenRefreshes = 0
    }

    interface Result<T> {
        fun success(result: T?)

        fun error(error: Throwable)
    }
}

object FlutterFirebaseAuthUser {
    /**
     * Succeeds with null here, where FlutterFire returns an ID token result from Firebase.
     */
    fun getIdToken(app: AuthPigeonFirebaseApp?, result: Result<Void>?, forceRefresh: Boolean?) {
        if (app!!.currentUser == null) return result!!.error(IllegalStateException("No user is signed in."))
        if (forceRefresh == true) app.tokenRefreshes++
        result!!.success(null)
    }
}
