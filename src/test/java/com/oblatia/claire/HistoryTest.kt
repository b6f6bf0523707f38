/*
 * Seeds the encrypted history store with two scans before MainActivity starts. It then checks,
 * through the UI and the repository, that new scans are stored encrypted, load back newest first,
 * are counted and cleared on the History screen, and open a detail view without changing the list.
 */
package com.oblatia.claire

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.oblatia.claire.history.ScanHistoryRepository
import com.oblatia.claire.history.ScanHistoryStore
import com.oblatia.claire.scanner.ScanResult
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.security.ClaireCryptoVault
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HistoryTest {
    private val older = "https://example.com/older"
    private val newer = "claire plain note"

    /** Two scans already in the app's encrypted store before the start. */
    @get:Rule(order = 0)
    val seeded = object : ExternalResource() {
        // Rule order 0 runs this before the compose rule (order 1) launches the activity, so the
        // app reads both scans at start. They are saved newest first by time.
        override fun before() = repository().saveHistory(listOf(ScanResult(newer, "Text", time = 2_000L), ScanResult(older, "URL", time = 1_000L)))
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun repository() = ScanHistoryRepository(ScanHistoryStore(appContext))

    /**
     * Reads the raw stored string; the non-null assertion fails the test outright if the key was
     * never written.
     */
    private fun stored() = appContext.getSharedPreferences("oblatia_claire_history_v1", Context.MODE_PRIVATE).getString("encrypted_items", null)!!

    private fun openHistory() {
        compose.openScannerOffline()
        compose.onNodeWithText("History").performClick()
        compose.waitForIdle()
    }

    /**
     * Scrolls the scrollable container until a node with the text exists, so cards below the fold
     * can be clicked.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun scansAreSavedEncryptedAndComeBackOnNextStart() {
        compose.openScannerOffline()
        val value = "https://example.com/scanned"
        compose.scanPickInGallery(Uri.fromFile(scanQrPicture(value)))
        compose.onNodeWithText("Close").performClick()

        val ciphertext = stored()
        // A plain JSON list would start with "[" and show the host, so neither may appear before
        // decryption. After decryption, index 0 holds the new scan.
        assertFalse(ciphertext.contains("example.com") || ciphertext.startsWith("["))
        assertEquals(value, JSONArray(ClaireCryptoVault.decrypt(ciphertext)).getJSONObject(0).getString("value"))
        // A fresh view model over a new repository stands for the next start and must list the new
        // scan ahead of the two seeded ones.
        val nextStart = ScannerViewModel(repository())
        assertEquals(listOf(value, newer, older), nextStart.history.map { it.value })
    }

    @Test
    fun historyScreenCountsAndClears() {
        openHistory()
        compose.onNodeWithText("2 encrypted local scans").assertExists()
        compose.onNodeWithText("Encrypted history loaded").assertExists()
        compose.onNodeWithText("Total Scans: 2").assertExists()

        scrollTo("Clear Secure History")
        compose.onNodeWithText("Clear Secure History").performClick()
        compose.waitForIdle()
        // Scrolling back up brings the header count into the tree again before it is asserted.
        scrollTo("Scan History")
        compose.onNodeWithText("0 encrypted local scans").assertExists()
        compose.onNodeWithText("Clear Secure History").assertDoesNotExist()
        assertEquals(emptyList<ScanResult>(), repository().loadHistory())
    }

    @Test
    fun tappedHistoryCardShowsScanDetailAndBackReturnsToHistory() {
        openHistory()
        scrollTo(older)
        compose.onNodeWithText(older).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Scan Details").assertExists()
        compose.onNodeWithText("Scanned Value").assertExists()
        compose.onNodeWithText(older).assertExists()
        compose.onNodeWithText("Type: URL").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Scan History").assertExists()
        compose.onNodeWithText("Scan Details").assertDoesNotExist()
        // Opening a detail view and going back must leave the stored order and contents unchanged.
        assertEquals(listOf(newer, older), repository().loadHistory().map { it.value })
    }
}
