/*
 * Robolectric Compose tests of the Tools screens: the QR composer, the Wi-Fi QR form and the
 * gallery export. Flows are driven through clickable text and text fields. shownQr pulls the one
 * bitmap on screen out of the layout tree by reflection, and decode reads it back with ZXing.
 * Gallery saves are checked through the shadow ContentResolver's recorded inserts, updates and
 * deletes, and through the bytes it kept. The composer's timed stages are stepped by turning off
 * the main clock's auto-advance and moving it by hand.
 */
package com.oblatia.claire

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.oblatia.claire.tools.GalleryQRExporter
import com.oblatia.claire.tools.QRGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ToolsJobsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun toolsReachesCreateQrWifiQrAndSettings() {
        compose.openScannerOffline()
        // Each Tools card and a text its screen shows; Settings opens on its list, whose first
        // card is Privacy Center.
        listOf("Create QR" to "QR Composer", "Wi-Fi QR" to "Network Configuration", "Settings" to "Privacy Center")
            .forEach { (card, shown) ->
                click("Tools")
                click(card)
                assertShows(shown)
            }
    }

    @Test
    fun createQrStagesThenShowsSavesAndCopiesTrimmedText() {
        openTool("Create QR")
        val generate = compose.onNode(hasText("Generate Enterprise QR") and hasClickAction())
        // Generate stays disabled while the field is empty.
        generate.assertIsNotEnabled()
        // The surrounding spaces check that the saved, shown and copied text is trimmed.
        compose.onNode(hasSetTextAction()).performTextInput("  https://oblatia.example/claire?id=7  ")

        // With auto-advance off, the staged animation moves only when the test advances the clock.
        compose.mainClock.autoAdvance = false
        generate.performClick()
        listOf("Encrypting local QR payload…", "Building enterprise QR matrix…", "Applying reliability profile…", "Finalizing QR preview…")
            .forEach { stage ->
                compose.mainClock.advanceTimeBy(300)
                assertShows(stage)
                compose.mainClock.advanceTimeBy(250)
            }
        compose.mainClock.autoAdvance = true
        scrollToEnd(4)
        // The drawn QR decodes to the trimmed input.
        assertEquals("https://oblatia.example/claire?id=7", decode(shownQr().asAndroidBitmap()))

        val store = shadowOf(appContext.contentResolver)
        // Exactly one insert, since single fails on zero or several; it must name the folder and
        // MIME type and start with IS_PENDING set to 1.
        val insert = store.insertStatements.single().contentValues
        assertEquals("Pictures/Oblatia Claire", insert.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("image/png", insert.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(1, insert.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        // One update clears IS_PENDING to 0 after the bytes are written.
        assertEquals(0, store.updateStatements.single().contentValues.getAsInteger(MediaStore.Images.Media.IS_PENDING))
        // Robolectric numbers the first insert 1 and keeps the written bytes for reading back.
        val saved = appContext.contentResolver.openInputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"))
            .use(BitmapFactory::decodeStream)
        // The stored PNG decodes to the same text as the on-screen code.
        assertEquals("https://oblatia.example/claire?id=7", decode(saved))

        click("Copy QR Content")
        val clipboard = appContext.getSystemService(ClipboardManager::class.java)
        assertEquals("https://oblatia.example/claire?id=7", clipboard!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun createQrEditDuringWaitCancelsAndSavesNothing() {
        openTool("Create QR")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("first")
        compose.mainClock.autoAdvance = false
        click("Generate Enterprise QR")
        // 700 ms falls in the second stage, 550 to 1100 ms.
        compose.mainClock.advanceTimeBy(700)
        assertShows("Building enterprise QR matrix…")
        // Editing during the wait cancels generation: Generate is enabled again, and the load
        // counts "first edit", 10 characters against 1200.
        field.performTextInput(" edit")
        compose.mainClock.advanceTimeByFrame()
        compose.onNode(hasText("Generate Enterprise QR") and hasClickAction()).assertIsEnabled()
        assertShows("Content load: 10/1200")
        // Advances well past the time the stages would have ended, yet no QR is shown and nothing
        // is inserted.
        compose.mainClock.advanceTimeBy(3_000)
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Generated QR").fetchSemanticsNodes().isEmpty())
        assertTrue(shadowOf(appContext.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun galleryExportFailureRemovesTheEntry() {
        // The uri the shadow resolver gives the first insert; its stream supplier throws to act
        // like a failed write.
        val uri = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        val store = shadowOf(appContext.contentResolver)
        store.registerOutputStreamSupplier(uri) { throw IllegalStateException("storage full") }
        // A failed write makes saveToGallery return null and delete the pending entry, with no
        // update clearing IS_PENDING.
        assertNull(GalleryQRExporter.saveToGallery(appContext, QRGenerator.generate("x", size = 64)))
        assertEquals(listOf(uri), store.deletedUris)
        assertTrue(store.updateStatements.isEmpty())
    }

    @Test
    fun wifiQrEncodesEscapedHiddenPayload() {
        openTool("Wi-Fi QR")
        val generate = compose.onNode(hasText("Generate Wi-Fi QR") and hasClickAction())
        // An SSID of only spaces keeps Generate disabled.
        field("Network Name (SSID)").performTextInput("   ")
        generate.assertIsNotEnabled()
        // performTextInput appends, so the SSID becomes the three spaces plus this text, as the
        // expected payload shows.
        field("Network Name (SSID)").performTextInput("Lab;Net,5G:B\\")
        field("Password").performTextInput(" pa:ss;w,rd\\ ")
        scrollToEnd(3)
        // The form's one toggleable node sets the hidden flag, giving H:true.
        compose.onNode(isToggleable()).performClick()
        generate.performClick()
        scrollTo("Network Summary")
        // ; , : and \ are each escaped with a backslash, and neither the SSID nor the password is
        // trimmed.
        assertEquals("WIFI:T:WPA;S:   Lab\\;Net\\,5G\\:B\\\\;P: pa\\:ss\\;w\\,rd\\\\ ;H:true;;", decode(shownQr().asAndroidBitmap()))
    }

    @Test
    fun wifiQrOpenNetworkLeavesOutPassword() {
        openTool("Wi-Fi QR")
        field("Network Name (SSID)").performTextInput("Cafe")
        field("Password").performTextInput("secret")
        scrollToEnd(3)
        click("Security")
        click("No Password")
        click("Generate Wi-Fi QR")
        scrollTo("Network Summary")
        // With No Password the payload uses T:nopass and leaves out P, even though a password was
        // typed.
        assertEquals("WIFI:T:nopass;S:Cafe;H:false;;", decode(shownQr().asAndroidBitmap()))
    }

    private fun openTool(card: String) {
        compose.openScannerOffline()
        click("Tools")
        click(card)
    }

    private fun click(text: String) {
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    /**
     * Matches the field by its label text, combined with the set-text action.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())

    private fun assertShows(text: String) =
        assertTrue("'$text' not shown", compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty())

    /** The floating tab bar covers the lower screen; scroll the form up as a user would. */
    private fun scrollToEnd(lastItem: Int) {
        // Scrolls the list to lastItem, the index of its last entry.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(lastItem)
        compose.waitForIdle()
    }

    private fun scrollTo(text: String) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        compose.waitForIdle()
    }

    /** The one bitmap the screen draws: the Image's BitmapPainter, found in the layout tree. */
    private fun shownQr(): ImageBitmap {
        // Collects the ImageBitmap of every BitmapPainter found in a node's modifiers, then
        // recurses into its children.
        fun walk(node: LayoutInfo): List<ImageBitmap> {
            val own = node.getModifierInfo().mapNotNull { info ->
                val painter = info.modifier.javaClass.declaredFields.firstOrNull { it.name == "painter" }
                    ?.apply { isAccessible = true }?.get(info.modifier)
                (painter as? BitmapPainter)?.let { p ->
                    BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(p) as ImageBitmap
                }
            }
            @Suppress("UNCHECKED_CAST")
            val children = node.javaClass.getMethod("getChildren\$ui_release").invoke(node) as List<LayoutInfo>
            return own + children.flatMap(::walk)
        }
        // single fails unless exactly one bitmap is drawn on screen.
        return walk(compose.onRoot().fetchSemanticsNode().layoutInfo).single()
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The ARGB pixels become a luminance source; HybridBinarizer thresholds it, and decode
        // throws if no QR is found.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
