/*
 * Immutable user record with identifier, email, display name and verification flag, all defaulting
 * to empty or false.
 */
package com.oblatia.claire.auth

data class AuthUserProfile(
    val uid: String = "",
    val email: String = "",
    val displayName: String = "",
    val isEmailVerified: Boolean = false,
)
