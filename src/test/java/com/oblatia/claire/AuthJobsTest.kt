/*
 * Drives the app end to end through MainActivity, walking the sign-in, create-account,
 * password-reset, guest and terms-gate flows on screen. Every test starts and ends signed out,
 * with the network set as validated, and uses random example.com addresses so no two runs share an
 * account. Accounts the UI does not need to create are made and verified directly through
 * FirebaseAuthManager and FirebaseAuth. Screens are reached and checked only through helpers that
 * scroll a node into view, act on it, then wait for idle. Assertions match the exact strings the
 * app shows, so any change of wording there must be made here too.
 */
package com.oblatia.claire

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseAuth
import com.oblatia.claire.auth.FirebaseAuthManager
import com.oblatia.claire.auth.TermsPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.util.UUID

/** Jobs 4-8: sign in, create account, forgot password, guest mode and the terms gate. */
@RunWith(AndroidJUnit4::class)
class AuthJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun online() {
        // The sign-in service lives for the whole JVM: start every test signed out.
        FirebaseAuthManager.signOut()
        setNetwork(validated = true)
    }

    /**
     * Signing out after each test as well keeps a session from one test from reaching the next
     * test or another class in the same process.
     */
    @After
    fun signOut() = FirebaseAuthManager.signOut()

    @Test
    fun signInShowsRefusalsThenTermsThenScanner() {
        // The verified account is built before the activity starts, so sign-in can be tried with a
        // real password that is right or wrong.
        val verified = verifiedAccount("Secret123")
        val unverified = freshEmail()
        runBlocking { FirebaseAuthManager.createAccount("Una", unverified, "Secret123") }
        // Signing out again keeps the app from starting on a restored session, which the
        // terms-gate test shows goes straight to the terms.
        FirebaseAuthManager.signOut()
        compose.passIntro()

        // With both fields empty, submitEnabled is false, so the button is off before any typing.
        compose.onNodeWithText("Sign In").assertIsNotEnabled()
        // The refusals run from a local format check, to an unknown address, to a wrong password,
        // to an unverified account. Each later message replaces the one before it on the same
        // form.
        signIn("not-an-email", "Secret123")
        see("Enter a valid email address.")
        signIn(freshEmail(), "Secret123")
        see("No account was found with this email.")
        signIn(verified, "Wrong123")
        see("Incorrect password. Please try again.")
        signIn(unverified, "Secret123")
        see("Please verify your email before signing in.")
        // A correct password on an unverified account still leaves no session behind.
        assertFalse(FirebaseAuthManager.isLoggedIn())

        // A verified sign-in on a device that has not accepted the terms meets the gate before the
        // scanner.
        signIn(verified, "Secret123")
        see("Terms & Conditions")
        acceptTerms()
        see("Ready to scan")
    }

    @Test
    fun createAccountNeedsVerificationThenSignsIn() {
        val email = freshEmail()
        compose.passIntro()
        click("Create")
        type("Full name", "Ada Lovelace")
        type("Email", email)
        type("Password", "Secret123")
        type("Confirm password", "Secret123")
        compose.onNodeWithText("Create Account").assertIsNotEnabled()
        // The terms box is ticked only after asserting the button is off, which shows the box is
        // what enables it.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("Create Account")
        see("Verification email sent. Please verify your email before signing in.")
        click("Resend Email")
        see("Verification email sent again. Check your inbox.")
        click("I've Verified")
        see("Email is not verified yet. Please check your inbox.")
        click("Back")
        see("Welcome Back")
        assertFalse(FirebaseAuthManager.isLoggedIn())

        // The same email again is refused by the service.
        click("Create")
        // Name and email are not retyped here. The "already exists" refusal shows they carried
        // over from the first attempt after Back and Create.
        type("Password", "Secret123")
        type("Confirm password", "Secret123")
        click("Create Account")
        see("An account already exists with this email.")

        val second = freshEmail()
        type("Email", second)
        type("Password", "Secret123")
        type("Confirm password", "Secret123")
        click("Create Account")
        see("Verification email sent. Please verify your email before signing in.")
        assertTrue(FirebaseAuth.getInstance().openVerificationLink(second))
        click("I've Verified")
        see("Terms & Conditions")
        assertTrue(FirebaseAuthManager.isEmailVerified())
    }

    @Test
    fun forgotPasswordSendsResetOrShowsEmailMessage() {
        compose.passIntro()
        click("Forgot Password")
        see("Reset Password")
        // "nobody@" is refused without a reset being sent. A never-registered address still gets
        // the "sent" message.
        type("Email", "nobody@")
        click("Send Reset Link")
        see("Enter a valid email address.")
        type("Email", freshEmail())
        click("Send Reset Link")
        see("Password reset email sent. Check your inbox.")
    }

    @Test
    fun guestModeOpensTermsThenScanner() {
        compose.passIntro()
        // The guest button lies below the first screen of a lazy list. It has to be scrolled to by
        // index action, because an item that is not composed cannot be found by text.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Continue as Guest Mode"))
        click("Continue as Guest Mode")
        see("Terms & Conditions")
        acceptTerms()
        see("Ready to scan")
    }

    @Test
    fun termsGateNeedsScrollingIsRememberedAndNotNowSignsOut() {
        val email = verifiedAccount("Secret123")
        runBlocking { FirebaseAuthManager.signIn(email, "Secret123") }
        compose.passIntro()

        // A restored session meets the gate first; OK waits for the end of the list.
        see("Terms & Conditions")
        // "Scroll First" is the OK button's label until the end of the terms has been reached.
        compose.onNodeWithText("Scroll First").assertIsNotEnabled()
        // Leaving the gate with Back both signs out and stores no acceptance, as the two checks
        // after it confirm.
        compose.onNodeWithText("Back").performClick()
        compose.waitForIdle()
        see("Welcome Back")
        assertFalse(FirebaseAuthManager.isLoggedIn())
        assertFalse(TermsPrefs.hasAcceptedTerms(appContext))

        signIn(email, "Secret123")
        acceptTerms()
        see("Ready to scan")
        assertTrue(TermsPrefs.hasAcceptedTerms(appContext))

        // Recreating the activity shows that both the session and the stored acceptance survive,
        // so the scanner opens without the gate.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        see("Ready to scan")
    }

    /**
     * Eight hex characters of a random UUID make clashes between runs unlikely.
     */
    private fun freshEmail() = "user-${UUID.randomUUID().toString().take(8)}@example.com"

    /** A verified account made through the app's own manager, then signed out. */
    private fun verifiedAccount(password: String): String {
        val email = freshEmail()
        runBlocking { FirebaseAuthManager.createAccount("Vera", email, password) }
        // The Boolean result is ignored here; createAccountNeedsVerificationThenSignsIn asserts it
        // instead.
        FirebaseAuth.getInstance().openVerificationLink(email)
        FirebaseAuthManager.signOut()
        return email
    }

    private fun signIn(email: String, password: String) {
        type("Email", email)
        type("Password", password)
        click("Sign In")
    }

    private fun acceptTerms() {
        // Scrolling the terms list down to "Continued Use" is what turns "Scroll First" into an
        // enabled OK. The assertion fails if it has not.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Continued Use"))
        compose.waitForIdle()
        compose.onNodeWithText("OK").assertIsEnabled().performClick()
        compose.waitForIdle()
    }

    private fun type(label: String, text: String) {
        // Text replacement swaps out the whole field value, so typing into a field that already
        // holds text never appends to it.
        compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
        compose.waitForIdle()
    }

    private fun click(text: String) {
        compose.onNodeWithText(text).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /** Asserts [text] is on screen, scrolling it into view when it sits in a scrolling list. */
    private fun see(text: String) {
        // Text that sits outside any scrolling container is asserted directly, without a scroll.
        val inList = hasText(text) and hasAnyAncestor(hasScrollAction())
        if (compose.onAllNodes(inList).fetchSemanticsNodes().isNotEmpty()) compose.onNode(inList).performScrollTo()
        compose.onNodeWithText(text).assertIsDisplayed()
    }
}
