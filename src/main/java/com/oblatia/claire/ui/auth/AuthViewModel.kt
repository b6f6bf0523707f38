/*
 * Holds the sign-in screen's state as one immutable AuthUiState in a StateFlow, and moves it
 * between login, account creation, password reset and email verification as UI events arrive.
 * Every change goes through update, which swaps in a whole new copy, so observers get one
 * consistent snapshot per step. Field edits recompute submitEnabled for the current mode. Submit
 * actions first validate synchronously, setting an Error state and returning on failure; otherwise
 * they launch a coroutine that shows Loading, calls FirebaseAuthManager, and then writes either
 * the result or the exception's message.
 */
package com.oblatia.claire.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oblatia.claire.auth.AuthMode
import com.oblatia.claire.auth.AuthState
import com.oblatia.claire.auth.AuthUiState
import com.oblatia.claire.auth.AuthUserProfile
import com.oblatia.claire.auth.FirebaseAuthManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {
    /**
     * Seeded from whatever user FirebaseAuthManager already reports, so a returning verified user
     * starts LoggedIn without a new sign-in. Only this class writes it; the UI reads uiState.
     */
    private val _uiState = MutableStateFlow(
        AuthUiState(authState = initialState(), userProfile = FirebaseAuthManager.currentUserProfile())
    )
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Read-then-write without a lock. This works because viewModelScope runs on the main
     * dispatcher, so coroutine updates interleave with UI calls only at suspension points.
     */
    private fun update(transform: AuthUiState.() -> AuthUiState) {
        _uiState.value = _uiState.value.transform()
    }

    /**
     * Clears secrets and the message but keeps email, fullName and acceptedTerms, so switching
     * modes does not make the user retype them.
     */
    fun openLogin() {
        update {
            copy(
                authState = AuthState.LoggedOut,
                mode = AuthMode.Login,
                password = "",
                confirmPassword = "",
                passwordVisible = false,
                message = ""
            )
        }
    }

    fun openCreateAccount() {
        update {
            copy(
                authState = AuthState.LoggedOut,
                mode = AuthMode.CreateAccount,
                password = "",
                confirmPassword = "",
                passwordVisible = false,
                message = ""
            )
        }
    }

    /**
     * Unlike the other two mode switches, this leaves passwordVisible as it was.
     */
    fun openForgotPassword() {
        update {
            copy(
                authState = AuthState.LoggedOut,
                mode = AuthMode.ForgotPassword,
                password = "",
                confirmPassword = "",
                message = ""
            )
        }
    }

    /**
     * Clearing message on every edit hides a stale error as soon as the user types. Recomputing
     * submitEnabled keeps the button in step with the new field values.
     */
    fun updateEmail(value: String) {
        update { refreshSubmitState(copy(email = value, message = "")) }
    }

    fun updatePassword(value: String) {
        update { refreshSubmitState(copy(password = value, message = "")) }
    }

    fun updateConfirmPassword(value: String) {
        update { refreshSubmitState(copy(confirmPassword = value, message = "")) }
    }

    fun updateFullName(value: String) {
        update { refreshSubmitState(copy(fullName = value, message = "")) }
    }

    fun updateTermsAccepted(value: Boolean) {
        update { refreshSubmitState(copy(acceptedTerms = value, message = "")) }
    }

    /**
     * No refreshSubmitState call here, because visibility does not affect whether the form can be
     * submitted.
     */
    fun togglePasswordVisibility() {
        update { copy(passwordVisible = !passwordVisible) }
    }

    fun signIn() {
        // Captured before the launch, so the credentials sent are the ones present at tap time,
        // even if fields change while Loading is shown.
        val current = _uiState.value
        val validation = validateLogin(current)
        if (validation != null) {
            // The Error state and message carry the same text, so either one can drive the error
            // display.
            update { copy(authState = AuthState.Error(validation), message = validation) }
            return
        }
        viewModelScope.launch {
            update { copy(authState = AuthState.Loading, message = "Signing in securely…") }
            try {
                val user = FirebaseAuthManager.signIn(current.email, current.password)
                // The password is cleared after success, and submitEnabled stays false until the
                // next field edit recomputes it.
                update {
                    copy(
                        authState = AuthState.LoggedIn,
                        userProfile = user,
                        password = "",
                        confirmPassword = "",
                        message = "Welcome back.",
                        submitEnabled = false
                    )
                }
            } catch (error: Exception) {
                // Only the password is cleared on failure; the email stays, so the user can retry
                // after retyping only the password.
                update {
                    copy(
                        authState = AuthState.Error(error.message ?: "Unable to sign in."),
                        password = "",
                        message = error.message ?: "Unable to sign in.",
                        submitEnabled = false
                    )
                }
            }
        }
    }

    fun createAccount() {
        val current = _uiState.value
        val validation = validateCreateAccount(current)
        if (validation != null) {
            update { copy(authState = AuthState.Error(validation), message = validation) }
            return
        }
        viewModelScope.launch {
            update { copy(authState = AuthState.Loading, message = "Creating secure account…") }
            try {
                val user = FirebaseAuthManager.createAccount(current.fullName, current.email, current.password)
                // A new account goes to VerifyEmail mode and EmailVerificationRequired rather than
                // LoggedIn. The returned profile is kept so the verify screen can show who it
                // belongs to.
                update {
                    copy(
                        authState = AuthState.EmailVerificationRequired,
                        mode = AuthMode.VerifyEmail,
                        userProfile = user,
                        password = "",
                        confirmPassword = "",
                        message = "Verification email sent. Please verify your email before signing in.",
                        submitEnabled = false
                    )
                }
            } catch (error: Exception) {
                update {
                    copy(
                        authState = AuthState.Error(error.message ?: "Unable to create account."),
                        password = "",
                        confirmPassword = "",
                        message = error.message ?: "Unable to create account.",
                        submitEnabled = false
                    )
                }
            }
        }
    }

    /**
     * Only the email is validated. On success the mode stays ForgotPassword, and PasswordResetSent
     * tells the UI the mail went out. On failure, fields are left untouched.
     */
    fun sendPasswordReset() {
        val current = _uiState.value
        val emailValidation = validateEmail(current.email)
        if (emailValidation != null) {
            update { copy(authState = AuthState.Error(emailValidation), message = emailValidation) }
            return
        }
        viewModelScope.launch {
            update { copy(authState = AuthState.Loading, message = "Sending reset email…") }
            try {
                FirebaseAuthManager.sendPasswordReset(current.email)
                update {
                    copy(
                        authState = AuthState.PasswordResetSent,
                        mode = AuthMode.ForgotPassword,
                        password = "",
                        confirmPassword = "",
                        message = "Password reset email sent. Check your inbox."
                    )
                }
            } catch (error: Exception) {
                update {
                    copy(
                        authState = AuthState.Error(error.message ?: "Unable to send reset email."),
                        message = error.message ?: "Unable to send reset email."
                    )
                }
            }
        }
    }

    /**
     * Runs no validation and passes no address. It depends on FirebaseAuthManager already holding
     * the user created or signed in earlier.
     */
    fun sendVerificationEmail() {
        viewModelScope.launch {
            update { copy(authState = AuthState.Loading, message = "Sending verification email…") }
            try {
                FirebaseAuthManager.sendVerificationEmail()
                update {
                    copy(
                        authState = AuthState.EmailVerificationRequired,
                        mode = AuthMode.VerifyEmail,
                        message = "Verification email sent again. Check your inbox."
                    )
                }
            } catch (error: Exception) {
                update {
                    copy(
                        authState = AuthState.Error(error.message ?: "Unable to send verification email."),
                        message = error.message ?: "Unable to send verification email."
                    )
                }
            }
        }
    }

    fun reloadVerificationStatus() {
        viewModelScope.launch {
            update { copy(authState = AuthState.Loading, message = "Checking verification status…") }
            try {
                val verified = FirebaseAuthManager.reloadVerificationStatus()
                // Read after the reload, so the profile reflects the refreshed verification flag
                // and not the one cached before.
                val profile = FirebaseAuthManager.currentUserProfile()
                update {
                    // A verified user goes straight to LoggedIn. An unverified one stays in
                    // VerifyEmail, so they can resend the email or check again.
                    if (verified) {
                        copy(
                            authState = AuthState.LoggedIn,
                            userProfile = profile,
                            message = "Email verified. Welcome to Oblatia Claire."
                        )
                    } else {
                        copy(
                            authState = AuthState.EmailVerificationRequired,
                            mode = AuthMode.VerifyEmail,
                            userProfile = profile,
                            message = "Email is not verified yet. Please check your inbox."
                        )
                    }
                }
            } catch (error: Exception) {
                update {
                    copy(
                        authState = AuthState.Error(error.message ?: "Unable to check verification."),
                        message = error.message ?: "Unable to check verification."
                    )
                }
            }
        }
    }

    /**
     * Sets LoggedIn without touching userProfile. Whatever profile is held stays, which is null
     * when nobody signed in.
     */
    fun continueAsGuest() {
        update {
            copy(
                authState = AuthState.LoggedIn,
                mode = AuthMode.Login,
                password = "",
                confirmPassword = "",
                message = "Continuing as guest."
            )
        }
    }

    fun signOut() {
        // Called before the state update. If FirebaseAuthManager.signOut throws, the UI stays in
        // its previous state.
        FirebaseAuthManager.signOut()
        update {
            copy(
                authState = AuthState.LoggedOut,
                mode = AuthMode.Login,
                userProfile = null,
                password = "",
                confirmPassword = "",
                message = "Signed out."
            )
        }
    }

    // Enables the submit button once the fields required by the current mode are filled in.
    private fun refreshSubmitState(state: AuthUiState): AuthUiState {
        val enabled = when (state.mode) {
            AuthMode.Login -> state.email.isNotBlank() && state.password.length >= 6
            AuthMode.CreateAccount -> {
                state.fullName.isNotBlank() &&
                    state.email.isNotBlank() &&
                    state.password.length >= 8 &&
                    state.confirmPassword == state.password &&
                    state.acceptedTerms
            }
            AuthMode.ForgotPassword -> state.email.isNotBlank()
            // The verify screen's action needs no input, so it is always enabled.
            AuthMode.VerifyEmail -> true
        }
        return state.copy(submitEnabled = enabled)
    }

    /**
     * Returns the first error message, or null when the form may be sent. Any password shorter
     * than 6 characters, including a non-empty one, gets the same prompt.
     */
    private fun validateLogin(state: AuthUiState): String? {
        validateEmail(state.email)?.let { return it }
        if (state.password.length < 6) return "Enter your password."
        return null
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. The name is trimmed
     * first, so " A " counts as length 1 and is rejected.
     */
    private fun validateCreateAccount(state: AuthUiState): String? {
        if (state.fullName.trim().length < 2) return "Enter your full name."
        validateEmail(state.email)?.let { return it }
        if (state.password.length < 8) return "Password must be at least 8 characters."
        if (state.confirmPassword != state.password) return "Passwords do not match."
        if (!state.acceptedTerms) return "Please accept the terms to continue."
        return null
    }

    /**
     * Returns a user-facing message, or null for an acceptable address. Leading and trailing
     * spaces are ignored only for this check.
     */
    private fun validateEmail(email: String): String? {
        val cleanEmail = email.trim()
        if (cleanEmail.isBlank()) return "Enter your email address."
        val valid = Regex("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", RegexOption.IGNORE_CASE)
            .matches(cleanEmail)
        return if (valid) null else "Enter a valid email address."
    }

    companion object {
        // Derives the starting auth state from the user that is already signed in, if any.
        private fun initialState(): AuthState {
            val user = FirebaseAuthManager.currentUserProfile()
            return when {
                user == null -> AuthState.LoggedOut
                // A signed-in but unverified user resumes at EmailVerificationRequired instead of
                // being treated as logged in.
                user.isEmailVerified -> AuthState.LoggedIn
                else -> AuthState.EmailVerificationRequired
            }
        }
    }
}
