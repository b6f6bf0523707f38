// A plain stand-in for the sign-in service: accounts live in memory, in this process only.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A signed-in user as last read from its account; reload() reads the account's current state. */
class FirebaseUser internal constructor(private val account: FirebaseAuth.Account) {
    val uid: String get() = account.uid
    val email: String? get() = account.email

    var displayName: String? = account.displayName
        private set
    var isEmailVerified: Boolean = account.emailVerified
        private set

    fun reload(): Task<Void> {
        displayName = account.displayName
        isEmailVerified = account.emailVerified
        return Tasks.forResult(null)
    }

    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        request.displayName?.let {
            account.displayName = it
            displayName = it
        }
        return Tasks.forResult(null)
    }

    fun sendEmailVerification(): Task<Void> {
        account.verificationLinkSent = true
        return Tasks.forResult(null)
    }
}
