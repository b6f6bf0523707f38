// A plain stand-in for the sign-in service: accounts live in memory, in this process only.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    /** The service's record of one account; FirebaseUser objects read it on reload. */
    internal class Account(val uid: String, val email: String, val password: String) {
        var displayName: String? = null
        var emailVerified = false
        var verificationLinkSent = false
    }

    private val accounts = mutableMapOf<String, Account>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email.lowercase()]
        return when {
            !email.matches(EMAIL_PATTERN) -> failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            account == null -> failure("ERROR_USER_NOT_FOUND", "There is no account with this email.")
            account.password != password -> failure("ERROR_WRONG_PASSWORD", "The password is invalid.")
            else -> signInAs(account)
        }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val key = email.lowercase()
        return when {
            !email.matches(EMAIL_PATTERN) -> failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
            password.length < 6 -> failure("ERROR_WEAK_PASSWORD", "The password must be 6 characters long or more.")
            key in accounts -> failure("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
            else -> signInAs(Account(UUID.randomUUID().toString(), key, password).also { accounts[key] = it })
        }
    }

    /** No mail leaves this process; a well-formed address is accepted as the service does. */
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (email.matches(EMAIL_PATTERN)) Tasks.forResult(null)
        else failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.")

    fun signOut() {
        currentUser = null
    }

    /**
     * What a person's click on the verification mail does: marks the account verified when a link
     * was sent to it. Signed-in FirebaseUser objects see it only after reload().
     */
    fun openVerificationLink(email: String): Boolean {
        val account = accounts[email.lowercase()]?.takeIf { it.verificationLinkSent } ?: return false
        account.verificationLinkSent = false
        account.emailVerified = true
        return true
    }

    private fun signInAs(account: Account): Task<AuthResult> {
        val user = FirebaseUser(account)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    private fun <T> failure(code: String, message: String): Task<T> =
        Tasks.forException(FirebaseAuthException(code, message))

    companion object {
        private val EMAIL_PATTERN = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
