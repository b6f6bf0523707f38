/*
 * Immutable snapshot of an authentication screen, holding the form's inputs alongside the auth
 * status, the loaded profile and feedback.
 */
package com.oblatia.claire.auth

/**
 * Defaults give an empty, idle login form; changed states can be built with the data class copy().
 */
data class AuthUiState(
    val authState: AuthState = AuthState.Idle,
    val mode: AuthMode = AuthMode.Login,
    val userProfile: AuthUserProfile? = null,
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val fullName: String = "",
    val acceptedTerms: Boolean = false,
    val passwordVisible: Boolean = false,
    val message: String = "",
    val submitEnabled: Boolean = false,
)
