/*
 * Robolectric Compose tests of the scanner screen's live camera, gallery and result-sheet paths,
 * driving MainActivity through its UI and reading ScannerViewModel state back. Before a live scan
 * is expected, showCamera sets the "claire.camera.image" system property to a QR picture made by
 * scanQrPicture. The outer rule grants camera and notification permissions before the activity
 * rule launches, and it clears that property after the test. scanPickInGallery finds the app's
 * ACTION_GET_CONTENT request and answers it as a picker would. Assertions check both on-screen
 * text and the view model taken from the running activity.
 */
package com.oblatia.claire

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraControl
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.j2se.MatrixToImageWriter
import com.google.zxing.qrcode.QRCodeWriter
import com.oblatia.claire.scanner.ScannerViewModel
import com.oblatia.claire.tools.LinkSafetyAnalyzer
import com.oblatia.claire.tools.ScanClassifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A PNG of a QR code holding [text], in a temp file. */
internal fun scanQrPicture(text: String): File = File.createTempFile("claire-qr", ".png").also {
    // The file is removed only when the JVM exits, so each call leaves one more file in the temp
    // folder until then.
    it.deleteOnExit()
    // The whole text is encoded into one 320x320-pixel QR matrix and written to the temp path as a
    // PNG.
    MatrixToImageWriter.writeToPath(QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320), "PNG", it.toPath())
}

/** Gallery on the scanner card, then answers the picker with [uri] (null: cancelled). */
internal fun AndroidComposeTestRule<*, out ComponentActivity>.scanPickInGallery(uri: Uri?) {
    onNodeWithText("Gallery").performClick()
    waitForIdle()
    val shadow = shadowOf(activity)
    // Drains the queued for-result starts in order until the picker request; unrelated requests
    // before it are dropped, and if none matches, first throws NoSuchElementException.
    val request = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
    // A null uri answers RESULT_CANCELED with no data intent; otherwise RESULT_OK with an intent
    // carrying the uri as its data, the shape a picker returns.
    shadow.receiveResult(request.intent, if (uri == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, uri?.let { Intent().setData(it) })
    waitForIdle()
    // Empties the plain started-activity queue so that a later nextStartedActivity read, such as
    // the Share chooser, sees only what happens after this pick.
    while (shadow.nextStartedActivity != null) Unit
}

@RunWith(AndroidJUnit4::class)
class ScanJobsTest {
    /**
     * Order 0 makes this rule wrap the compose rule at order 1: permissions are granted before
     * MainActivity launches, and the property is cleared only after the activity rule has
     * finished.
     */
    @get:Rule(order = 0)
    val camera = object : ExternalResource() {
        override fun before() {
            shadowOf(appContext as Application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        }

        override fun after() {
            // Without this, a QR image set in one test would still be named by the property in
            // later tests running in the same JVM.
            System.clearProperty("claire.camera.image")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Read from the activity's ViewModelStore on each access, so the ScannerViewModel already
     * stored there is returned rather than a new one.
     */
    private val vm get() = ViewModelProvider(compose.activity)[ScannerViewModel::class.java]

    /**
     * Each call writes a fresh PNG, and its path replaces whatever image the property named
     * before.
     */
    private fun showCamera(text: String) = System.setProperty("claire.camera.image", scanQrPicture(text).path)

    /**
     * True when at least one node carries the text; unlike onNodeWithText, this does not fail on
     * zero or several matches.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun liveScanShowsResultIgnoresRepeatPausesAndSwitchesTorch() {
        val url = "https://example.com/claire"
        compose.openScannerOffline()
        showCamera(url)
        compose.waitUntil(5_000) { shows(url) }
        compose.onNodeWithText(ScanClassifier.title(url)).assertExists()
        compose.onNodeWithText("Badge: ${LinkSafetyAnalyzer.badge(url)}").assertExists()
        // The first result's time anchors the repeat-window checks that follow.
        val first = vm.currentResult!!

        // Close resumes scanning; the same code still in view is dropped by BarcodeAnalyzer itself
        // (nothing reaches the view model) and only taken again after 1.8 s.
        compose.onNodeWithText("Close").performClick()
        // Waits until 1.6 s after the first scan, still inside the 1.8 s window, while the same
        // code stays in view.
        compose.waitUntil(3_000) { System.currentTimeMillis() > first.time + 1_600 }
        assertEquals(0, vm.duplicateScans)
        compose.waitUntil(5_000) { vm.currentResult != null }
        // The second take must come at least 1.79 s after the first: the 1.8 s window less 10 ms
        // of slack.
        assertTrue(vm.currentResult!!.time - first.time >= 1_790)
        // Still one history entry, because the same value taken again does not add a second one.
        assertEquals(1, vm.history.size)

        // Paused: a new code in view is not taken; Resume takes it.
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Pause").performClick()
        val text = "claire paused text"
        showCamera(text)
        val until = System.currentTimeMillis() + 1_000
        // A full second of wall time passes with the new code in view while scanning is paused.
        compose.waitUntil(3_000) { System.currentTimeMillis() > until }
        assertFalse(shows(text))
        compose.onNodeWithText("Resume").performClick()
        compose.waitUntil(5_000) { shows(text) }
        compose.onNodeWithText("Close").performClick()

        // Each Torch tap flips the torch state, so two taps leave it off again.
        compose.onNodeWithText("Torch").performClick()
        compose.waitForIdle()
        assertTrue(CameraControl.torchEnabled)
        compose.onNodeWithText("Torch").performClick()
        compose.waitForIdle()
        assertFalse(CameraControl.torchEnabled)
    }

    private fun pick(uri: Uri?) = compose.scanPickInGallery(uri)

    private fun pickCode(text: String) = pick(Uri.fromFile(scanQrPicture(text)))

    /**
     * Covers a cancelled pick, an image without a code, and an image with a mailto code.
     */
    @Test
    fun galleryScanGivesResultOrNotFoundAndCancelDoesNothing() {
        compose.openScannerOffline()
        // A cancelled pick sets no result, and the card stays at its ready state.
        pick(null)
        assertNull(vm.currentResult)
        compose.onNodeWithText("Ready to scan").assertExists()

        val blank = File.createTempFile("claire-blank", ".png").also { it.deleteOnExit() }
        // A new TYPE_INT_RGB image starts with every pixel zero, so this 64x64 all-black picture
        // holds no code.
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "PNG", blank)
        pick(Uri.fromFile(blank))
        compose.onNodeWithText("No QR or barcode found in selected image").assertExists()

        pickCode("mailto:claire@example.com")
        compose.onNodeWithText("mailto:claire@example.com").assertExists()
        // The mailto value is shown with its type title, "Email Address".
        compose.onNodeWithText("Email Address").assertExists()
    }

    @Test
    fun resultSheetSharesCopiesOpensAndCloses() {
        compose.openScannerOffline()
        // The shadow activity records the intents the result sheet starts, read through
        // nextStartedActivity.
        val activity = shadowOf(compose.activity)
        val url = "https://example.com/open"
        pickCode("$url?shared")
        compose.onNodeWithText("Share").performClick()
        // Share starts a chooser whose wrapped intent carries the scanned value as EXTRA_TEXT.
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated from API 33 in favour of the typed overload.
        @Suppress("DEPRECATION")
        assertEquals("$url?shared", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        compose.onNodeWithText("Copy").performClick()
        val clipboard = appContext.getSystemService(ClipboardManager::class.java)!!
        assertEquals("$url?shared", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Picks a QR of value, taps Open, and returns the intent that was started, or null if
        // none. It closes the sheet afterwards, so every call starts from the scanner.
        fun opened(value: String): Intent? {
            pickCode(value)
            compose.onNodeWithText("Open").performClick()
            compose.waitForIdle()
            val intent = activity.nextStartedActivity
            compose.onNodeWithText("Close").performClick()
            compose.waitForIdle()
            return intent
        }
        compose.onNodeWithText("Close").performClick()
        // Close clears the current result and returns to the Live Scan view.
        assertNull(vm.currentResult)
        compose.onNodeWithText("Live Scan").assertExists()
        // Each pair is a scanned value and the action Open must use; the intent's data must equal
        // the value parsed as a Uri.
        listOf(url to Intent.ACTION_VIEW, "mailto:a@example.com" to Intent.ACTION_SENDTO, "tel:+15550100" to Intent.ACTION_DIAL, "geo:48.85,2.35" to Intent.ACTION_VIEW)
            .forEach { (value, action) ->
                val intent = opened(value)!!
                // The value is the assertion message, naming the case that failed.
                assertEquals(value, action, intent.action)
                assertEquals(Uri.parse(value), intent.data)
            }
        assertEquals(Uri.parse("mailto:a@example.com"), opened("a@example.com")!!.data)
        assertNull(opened("4006381333931"))
        // A product barcode number and a vCard both make Open start nothing.
        assertNull(opened("BEGIN:VCARD\nFN:Ann\nEMAIL:ann@example.com\nEND:VCARD"))
        // No toast so far, so the toasts checked next come from the opens that follow.
        assertEquals(0, ShadowToast.shownToastCount())
        // This login URL still opens as given, but the latest toast must be the unsafe-content
        // warning.
        assertEquals(Uri.parse("https://bank.example.com/login"), opened("https://bank.example.com/login")!!.data)
        assertEquals("Potentially unsafe content detected", ShadowToast.getTextOfLatestToast())
        // A Wi-Fi payload starts nothing and only shows its own toast.
        assertNull(opened("WIFI:T:WPA;S:Claire;P:secret123;;"))
        assertEquals("Wi-Fi QR detected", ShadowToast.getTextOfLatestToast())
    }
}
