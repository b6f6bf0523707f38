/*
 * Checks AuthViewModel's validation and submitEnabled rules, and FirebaseAuthManager's refusal
 * messages, without drawing any UI. Each test signs out and builds a fresh view model. It then
 * steps one form from invalid to valid input and asserts after each submit that authState is
 * AuthState.Error carrying the same text as message. The last test calls the manager directly and
 * compares the messages of the exceptions it throws.
 */
package com.oblatia.claire

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.oblatia.claire.auth.AuthState
import com.oblatia.claire.auth.FirebaseAuthManager
import com.oblatia.claire.ui.auth.AuthViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.UUID

/** The rules under jobs 4-6: validation, submitEnabled, and the manager's messages for refusals. */
@RunWith(AndroidJUnit4::class)
class AuthRulesTest {
    private lateinit var vm: AuthViewModel

    @Before
    fun signedOut() {
        FirebaseAuthManager.signOut()
        vm = AuthViewModel()
    }

    @Test
    fun signInAndResetValidateBeforeCallingTheService() {
        assertEquals(AuthState.LoggedOut, vm.uiState.value.authState)
        assertSubmit(false)
        vm.signIn()
        assertRefused("Enter your email address.")

        // A five-character password keeps submit off and six turns it on. "ada@example" passes
        // this gate and is refused only on submit.
        vm.updateEmail("ada@example")
        vm.updatePassword("12345")
        assertSubmit(false)
        vm.updatePassword("123456")
        assertSubmit(true)
        vm.signIn()
        assertRefused("Enter a valid email address.")

        // The padded address gets past the email check, so the refusal moves to the password. A
        // five-character password is refused with "Enter your password."
        vm.updateEmail(" ada@example.com ")
        vm.updatePassword("12345")
        vm.signIn()
        assertRefused("Enter your password.")

        vm.openForgotPassword()
        // Whitespace alone counts as no email, both for submitEnabled and for the refusal.
        vm.updateEmail("   ")
        assertSubmit(false)
        vm.sendPasswordReset()
        assertRefused("Enter your email address.")
        assertFalse(FirebaseAuthManager.isLoggedIn())
    }

    @Test
    fun createAccountChecksEachFieldInTurn() {
        vm.openCreateAccount()
        vm.updateFullName(" A ")
        vm.updateEmail("ada@example.com")
        vm.updatePassword("Secret123")
        vm.updateConfirmPassword("Secret123")
        assertSubmit(false)
        vm.updateTermsAccepted(true)
        // Submit only asks that the fields be filled; the name is checked on submit.
        assertSubmit(true)
        // The padded single letter " A " is refused as no name at all.
        vm.createAccount()
        assertRefused("Enter your full name.")

        vm.updateFullName("Ada")
        vm.updateEmail("ada@")
        vm.createAccount()
        assertRefused("Enter a valid email address.")

        vm.updateEmail("ada@example.com")
        // "Secret1" has seven characters: submit stays off and the refusal names the 8-character
        // minimum, while sign-in enabled submit at six.
        vm.updatePassword("Secret1")
        vm.updateConfirmPassword("Secret1")
        assertSubmit(false)
        vm.createAccount()
        assertRefused("Password must be at least 8 characters.")

        vm.updatePassword("Secret123")
        // One trailing space is enough for a mismatch, so the two passwords are compared as typed.
        vm.updateConfirmPassword("Secret123 ")
        assertSubmit(false)
        vm.createAccount()
        assertRefused("Passwords do not match.")

        vm.updateConfirmPassword("Secret123")
        // Once every other field is valid, unticking the terms turns submit off again and gives
        // the terms refusal.
        vm.updateTermsAccepted(false)
        assertSubmit(false)
        vm.createAccount()
        assertRefused("Please accept the terms to continue.")
        assertFalse(FirebaseAuthManager.isLoggedIn())
    }

    @Test
    fun managerTurnsRefusalsIntoMessages() {
        val email = "user-${UUID.randomUUID().toString().take(8)}@example.com"
        // A five-character password sent straight to the manager gets the manager's own wording,
        // not the view model's 8-character message.
        assertEquals("Use a stronger password with at least 8 characters.", failure { FirebaseAuthManager.createAccount("Ada", email, "12345") })
        assertEquals("Enter a valid email address.", failure { FirebaseAuthManager.sendPasswordReset("nobody") })
        // With no session, both verification calls are refused with the same message.
        assertEquals("No account is currently signed in.", failure { FirebaseAuthManager.sendVerificationEmail() })
        assertEquals("No account is currently signed in.", failure { FirebaseAuthManager.reloadVerificationStatus() })
    }

    private fun assertSubmit(enabled: Boolean) = assertEquals(enabled, vm.uiState.value.submitEnabled)

    private fun assertRefused(message: String) {
        assertEquals(AuthState.Error(message), vm.uiState.value.authState)
        assertEquals(message, vm.uiState.value.message)
    }

    /**
     * A call that succeeds yields null, so each assertEquals above fails unless the call throws
     * with the expected message.
     */
    private fun failure(call: suspend () -> Unit): String? =
        runCatching { runBlocking { call() } }.exceptionOrNull()?.message
}
