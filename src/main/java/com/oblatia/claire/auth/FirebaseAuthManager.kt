/*
 * Wraps Firebase email and password authentication in one object and hands back AuthUserProfile
 * snapshots of the signed-in user. Each suspend operation awaits its Firebase tasks one after
 * another. Any failure is rethrown as a plain Exception whose message comes from resolveMessage,
 * so callers can show it directly. Sign-in keeps a session only for verified emails. A newly
 * created account stays signed in but unverified until reloadVerificationStatus reports true.
 */
package com.oblatia.claire.auth

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.UserProfileChangeRequest
import kotlinx.coroutines.tasks.await

object FirebaseAuthManager {
    /**
     * Looked up from FirebaseAuth.getInstance() on every access, so no reference is held by this
     * object.
     */
    private val auth: FirebaseAuth
        get() = FirebaseAuth.getInstance()

    /**
     * Returns null when nobody is signed in, and turns a missing email or display name into an
     * empty string. The verified flag is the locally cached value, not reloaded.
     */
    fun currentUserProfile(): AuthUserProfile? {
        val user = auth.currentUser ?: return null
        return AuthUserProfile(
            uid = user.uid,
            email = user.email.orEmpty(),
            displayName = user.displayName.orEmpty(),
            isEmailVerified = user.isEmailVerified
        )
    }

    fun isLoggedIn(): Boolean = auth.currentUser != null

    fun isEmailVerified(): Boolean = auth.currentUser?.isEmailVerified == true

    suspend fun signIn(email: String, password: String): AuthUserProfile {
        return try {
            // The email is trimmed but the password is passed as typed, so spaces around a
            // password still count.
            val result = auth.signInWithEmailAndPassword(email.trim(), password).await()
            val user = result.user ?: throw IllegalStateException("Unable to complete sign in.")
            // Reloading fetches the current verification state from the server, so a link clicked
            // after the session began is seen.
            user.reload().await()
            if (!user.isEmailVerified) {
                // Unverified users are signed out before the error, so isLoggedIn stays false for
                // them. The message survives the catch because resolveMessage returns a
                // non-Firebase exception's own message.
                auth.signOut()
                throw IllegalStateException("Please verify your email before signing in.")
            }
            AuthUserProfile(user.uid, user.email.orEmpty(), user.displayName.orEmpty(), user.isEmailVerified)
        } catch (throwable: Exception) {
            throw Exception(resolveMessage(throwable))
        }
    }

    suspend fun createAccount(fullName: String, email: String, password: String): AuthUserProfile {
        return try {
            val result = auth.createUserWithEmailAndPassword(email.trim(), password).await()
            val user = result.user ?: throw IllegalStateException("Unable to create account.")
            val profileUpdate = UserProfileChangeRequest.Builder()
                .setDisplayName(fullName.trim())
                .build()
            user.updateProfile(profileUpdate).await()
            // The account already exists at this point, so a failure here still leaves it created
            // and signed in.
            user.sendEmailVerification().await()
            user.reload().await()
            // Uses the trimmed name just sent, not a value read back from the profile.
            AuthUserProfile(user.uid, user.email.orEmpty(), fullName.trim(), user.isEmailVerified)
        } catch (throwable: Exception) {
            throw Exception(resolveMessage(throwable))
        }
    }

    suspend fun sendVerificationEmail() {
        try {
            val user = auth.currentUser ?: throw IllegalStateException("No account is currently signed in.")
            user.sendEmailVerification().await()
        } catch (throwable: Exception) {
            throw Exception(resolveMessage(throwable))
        }
    }

    suspend fun reloadVerificationStatus(): Boolean {
        return try {
            val user = auth.currentUser ?: throw IllegalStateException("No account is currently signed in.")
            user.reload().await()
            // Reads currentUser again after the reload, and gives false if the session ended in
            // between.
            auth.currentUser?.isEmailVerified == true
        } catch (throwable: Exception) {
            throw Exception(resolveMessage(throwable))
        }
    }

    suspend fun sendPasswordReset(email: String) {
        try {
            auth.sendPasswordResetEmail(email.trim()).await()
        } catch (throwable: Exception) {
            throw Exception(resolveMessage(throwable))
        }
    }

    fun signOut() {
        auth.signOut()
    }

    /**
     * Known error codes map to fixed texts. Unknown codes fall back to localizedMessage, other
     * exceptions to their message, and a null message to a generic text.
     */
    private fun resolveMessage(throwable: Throwable): String {
        return when (throwable) {
            is FirebaseAuthException -> {
                when (throwable.errorCode) {
                    "ERROR_INVALID_EMAIL" -> "Enter a valid email address."
                    "ERROR_USER_NOT_FOUND" -> "No account was found with this email."
                    "ERROR_USER_DISABLED" -> "This account has been disabled."
                    "ERROR_EMAIL_ALREADY_IN_USE" -> "An account already exists with this email."
                    "ERROR_WEAK_PASSWORD" -> "Use a stronger password with at least 8 characters."
                    "ERROR_WRONG_PASSWORD" -> "Incorrect password. Please try again."
                    "ERROR_TOO_MANY_REQUESTS" -> "Too many attempts. Please wait and try again."
                    "ERROR_NETWORK_REQUEST_FAILED" -> "Network unavailable. Check your connection."
                    else -> throwable.localizedMessage ?: "Authentication failed."
                }
            }
            else -> throwable.message ?: "Authentication failed."
        }
    }
}
