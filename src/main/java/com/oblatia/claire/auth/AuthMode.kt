package com.oblatia.claire.auth

/**
 * Which form the authentication screen shows.
 */
enum class AuthMode {
    Login,
    CreateAccount,
    ForgotPassword,
    VerifyEmail,
}
