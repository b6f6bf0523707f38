package com.oblatia.claire.auth

/**
 * Where the sign-in flow stands. Only Error carries data: the text shown to the user.
 */
sealed interface AuthState {
    data object Idle : AuthState
    data object Loading : AuthState
    data object LoggedOut : AuthState
    data object LoggedIn : AuthState
    data object EmailVerificationRequired : AuthState
    data object PasswordResetSent : AuthState
    data class Error(val message: String) : AuthState
}
