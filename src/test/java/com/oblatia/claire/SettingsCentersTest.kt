/*
 * Robolectric Compose tests of the Settings screen and the centers it opens. A RuleChain puts
 * seededHistory outside the activity rule, so two scans are saved to the encrypted history before
 * MainActivity starts, which is where counts such as 2/200 come from. centers pairs each card's
 * title with the subtitle its center shows, and its order gives list positions: card i sits at
 * index i + 1. Helpers tap by clickable text and the "Back" content description, waiting for idle
 * after each tap.
 */
package com.oblatia.claire

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.oblatia.claire.auth.TermsPrefs
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.history.ScanHistoryStore
import com.oblatia.claire.scanner.ScanResult
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowBuild

@RunWith(AndroidJUnit4::class)
class SettingsCentersTest {
    /**
     * Not annotated as a rule itself; it runs through rules, so its order relative to the seeding
     * is fixed.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Two scans already in the encrypted history before the app starts. */
    private val seededHistory = object : ExternalResource() {
        override fun before() = ScanHistoryRepository(ScanHistoryStore(appContext))
            .saveHistory(listOf(ScanResult("https://claire.example", "URL"), ScanResult("hello", "Text")))
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seededHistory).around(compose)

    // Settings card (list position) and the subtitle its center shows under the title.
    private val centers = listOf(
        "Privacy Center" to "Login, local scanning and encrypted privacy",
        "Encryption Center" to "AES-256-GCM, login safety and local vault",
        "Device Info" to "Local scanner capability profile",
        "Legal Center" to "Terms, authentication, NSR and responsibility",
        "Notifications" to "Smart reminders, tips and NSR alerts",
        "About Claire" to "Version, platform and intelligence overview",
    )

    @Test
    fun settingsOpensEachCenterAndBackReturnsToSettings() {
        openSettings()
        // For each card, the subtitle must be gone after Back, proving Back left the center rather
        // than showing Settings over it.
        centers.forEach { (card, subtitle) ->
            openCenter(card)
            assertShows(subtitle)
            back()
            assertShows("Settings")
            assertFalse("$card still shown", shows(subtitle))
        }
    }

    @Test
    fun infoCentersShowLiveValues() {
        // Sets the Build fields Device Info shows; "acme" appears capitalised as "Acme X1".
        ShadowBuild.setManufacturer("acme")
        ShadowBuild.setModel("X1")
        ShadowBuild.setBoard("cove")
        ShadowBuild.setHardware("qcom")
        ShadowBuild.setVersionRelease("15")
        val vault = "AES-256-GCM • Android Keystore • Integrity Checked"
        openSettings()
        assertShows(vault)
        // 2/200 is the two seeded entries against the 200-entry cap.
        seeIn("Privacy Center", vault, "Encrypted history usage: 2/200")
        seeIn("Encryption Center", vault, "Encrypted history loaded", "Secure vault online", "Current vault load: 2/200")
        // Session scans is 0 because the seeded entries were loaded from storage, not scanned in
        // this session.
        seeIn(
            "Device Info", "Encrypted history usage: 2/200", "Acme X1", "Android 15 • API 35", "Board: cove • Hardware: qcom",
            "Encrypted history loaded", "Secure vault online",
            "Total scans: 2 • Session scans: 0 • Security events: 0 • Duplicate events: 0",
        )
    }

    @Test
    fun signOutReturnsToLogin() {
        // Terms are stored as accepted before the intro is passed.
        TermsPrefs.setAcceptedTerms(appContext, true)
        compose.passIntro()
        // With a validated network, the start flow shows the login screen instead of the offline
        // guard.
        setNetwork(validated = true)
        compose.waitForIdle()
        assertShows("Welcome Back")
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Continue as Guest Mode"))
        clickText("Continue as Guest Mode")
        openSettings(fromScanner = true)
        // Index centers.size + 1 scrolls past the six center cards, at indices 1 to 6, so Sign out
        // is in reach.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(centers.size + 1)
        clickText("Sign out")
        assertShows("Welcome Back")
        assertFalse(shows("Settings"))
    }

    private fun openSettings(fromScanner: Boolean = false) {
        // fromScanner skips entering the scanner offline when the test is already on the scanner.
        if (!fromScanner) compose.openScannerOffline()
        clickText("Tools")
        clickText("Settings")
    }

    /** Scrolls the card to the top, clear of the floating tab bar, then taps it. */
    private fun openCenter(card: String) {
        // Card i sits at list index i + 1; for example, "Privacy Center" scrolls to 1 and "About
        // Claire" to 6.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(centers.indexOfFirst { it.first == card } + 1)
        clickText(card)
    }

    private fun seeIn(card: String, vararg values: String) {
        openCenter(card)
        values.forEach { value ->
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(value))
            assertShows(value)
        }
        back()
    }

    private fun back() {
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
    }

    private fun clickText(text: String) {
        // Needs exactly one clickable node with the text; none or several make performClick fail.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun assertShows(text: String) = assertTrue("'$text' not shown", shows(text))
}
