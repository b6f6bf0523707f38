/*
 * Robolectric Compose tests of start-up: the splash, the onboarding slides and whether a skip is
 * remembered, and the offline guard that follows network state. setNetwork sets the network state.
 * networkChanges then calls every callback registered on the shadow ConnectivityManager with the
 * active network's capabilities, which is how a change reaches the app in these tests. shows needs
 * a displayed node, while absent needs no node at all.
 */
package com.oblatia.claire

import android.net.ConnectivityManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs 1-3: splash on every cold start, onboarding remembered, the offline guard. */
@RunWith(AndroidJUnit4::class)
class StartOfflineTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val connectivity get() = appContext.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Fails when the text is missing, matched more than once, or not displayed.
     */
    private fun shows(text: String) = compose.onNodeWithText(text).assertIsDisplayed()

    private fun absent(text: String) = compose.onAllNodesWithText(text).assertCountEquals(0)

    private fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    /** What the system does when the default network changes: tell every registered callback. */
    private fun networkChanges(validated: Boolean) {
        setNetwork(validated)
        // Needs setNetwork to leave an active network; otherwise the !! throws.
        val network = connectivity.activeNetwork!!
        val capabilities = connectivity.getNetworkCapabilities(network)!!
        // Copies the callback list before calling each one, so a callback that registers or
        // unregisters does not disturb the loop.
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onCapabilitiesChanged(network, capabilities) }
        compose.waitForIdle()
    }

    @Test
    fun onboardingContinueStepsToLoginOnLastSlide() {
        compose.passSplash()
        // The first three slides show Continue but not the login button, which appears only on the
        // fourth slide.
        listOf("Oblatia Claire", "Private by Design", "Secure Local Vault").forEach { title ->
            shows(title)
            absent("Continue to Login")
            click("Continue")
        }
        shows("Verified Access")
        // With the default network not validated, going to login lands on the offline guard.
        click("Continue to Login")
        shows("You're Offline")
    }

    @Test
    fun skipFromALaterSlideIsRememberedAndTheSplashStillShowsOnTheNextStart() {
        compose.passSplash()
        click("Continue")
        shows("Private by Design")
        click("Skip")
        shows("You're Offline")

        // Closing the scenario and launching a new one is a cold start in the same process, where
        // the stored onboarding choice persists.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForIdle()
            // The splash tagline shows again on the second start.
            shows("Private QR and barcode scanning with an encrypted local vault.")
            compose.passSplash()
            // No "Claire Setup": the earlier skip was remembered.
            absent("Claire Setup")
            shows("You're Offline")
        }
    }

    @Test
    fun offlineGuardShowsNetworkStateAndEndsWhenValidatedNetworkReturns() {
        compose.passIntro()
        // Robolectric's default network: cellular, no internet capability.
        shows("Unavailable • Mobile Data")
        shows("Connection not validated")
        // Unvalidated Wi-Fi still counts as unavailable, and the network type shown changes to
        // Wi-Fi.
        networkChanges(validated = false)
        shows("Unavailable • Wi-Fi")
        // onLost on the active network turns the state text to "Lost • Wi-Fi".
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(connectivity.activeNetwork!!) }
        compose.waitForIdle()
        shows("Lost • Wi-Fi")

        // Retry with still no usable network keeps the guard up.
        click("Retry")
        shows("You're Offline")

        click("Continue without network")
        shows("Live Scan")
        // Offline mode opens the scanner, with no login screen.
        absent("Sign In")

        networkChanges(validated = true)
        // Polled, since the switch to Sign In may take more than one idle pass after the callback.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Sign In").fetchSemanticsNodes().isNotEmpty() }
        absent("Live Scan")

        // Offline mode ended: losing the network again brings back the guard, not the scanner.
        networkChanges(validated = false)
        shows("You're Offline")
    }
}
