/*
 * Checks the rules of the app's helpers against fixed inputs: scan classification and risk
 * wording, link safety reports, scan actions, QR generation read back with ZXing, connectivity
 * state built from Robolectric's shadow network capabilities, gallery barcode summaries, and the
 * vibration and tone patterns that feedback sends. Each test feeds literal values and compares the
 * exact strings, levels or numbers the helpers return. The connectivity tests share a private
 * helper that replaces the active network's capabilities before each read, so calls inside one
 * test build on the shadow state left by the previous call.
 */
package com.oblatia.claire

import android.media.ToneGenerator
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.VibratorManager
import android.os.vibrator.StepSegment
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.oblatia.claire.feedback.HapticManager
import com.oblatia.claire.feedback.SoundFeedbackManager
import com.oblatia.claire.network.ClaireNetworkStatus
import com.oblatia.claire.network.ConnectivityObserver
import com.oblatia.claire.scanner.GalleryQRAnalyzer
import com.oblatia.claire.tools.LinkSafetyAnalyzer
import com.oblatia.claire.tools.LinkSafetyAnalyzer.RiskLevel
import com.oblatia.claire.tools.QRGenerator
import com.oblatia.claire.tools.QRGenerator.Quality
import com.oblatia.claire.tools.ScanActions
import com.oblatia.claire.tools.ScanActions.SafetyLevel
import com.oblatia.claire.tools.ScanClassifier
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.shadows.ShadowVibrator
import org.robolectric.util.ReflectionHelpers

/** Job 23: the rules the public helpers hold, grouped by helper. */
@RunWith(AndroidJUnit4::class)
class HelpersTest {

    // ScanClassifier

    @Test
    fun classifierTypeOrderAndTitles() {
        // Each pair maps a raw scan to its expected title, and the value doubles as the assertion
        // message so a failure names its input. Upper-case schemes, bare addresses and numbers,
        // and multi-line vCard or event texts are covered; "0306406152" is expected as ISBN while
        // "4006381333931" and "12345678" are product codes.
        mapOf(
            "HTTPS://example.com" to "Secure Website Link",
            "http://example.com" to "Website Link",
            "WIFI:S:Home;T:WPA;P:secret;;" to "Wi-Fi Network",
            "someone@example.org" to "Email Address",
            "mailto:someone@example.org" to "Email Address",
            "+49 30 123-4567" to "Phone Number",
            "tel:+4930123" to "Phone Number",
            "sms:+4930123" to "SMS Message",
            "geo:52.5,13.4" to "Location",
            "BEGIN:VCARD\nFN:Ann\nEND:VCARD" to "Contact Card",
            "BEGIN:VEVENT\nSUMMARY:x\nEND:VEVENT" to "Calendar Event",
            "just some words" to "Plain Text",
            "4006381333931" to "Product Barcode",
            "0306406152" to "ISBN Barcode",
            "12345678" to "Product Barcode",
        ).forEach { (value, title) -> assertEquals(value, title, ScanClassifier.title(value)) }
        assertEquals(86, ScanClassifier.confidenceScore("4006381333931"))
    }

    @Test
    fun classifierConfidenceThresholdsAndRiskPriority() {
        // HTTPS ranks above HTTP, and a long free-text note reaches the same label as HTTP. The
        // padded text (9 characters inside its spaces) and "eight ch" (8 characters) get different
        // labels, which pins the boundary between the two lowest labels.
        assertEquals("High confidence structured scan", ScanClassifier.confidence("https://a.io"))
        assertEquals("Strong confidence scan", ScanClassifier.confidence("http://a.io"))
        assertEquals("Strong confidence scan", ScanClassifier.confidence("a note that is longer than thirty chars"))
        assertEquals("Readable scan content", ScanClassifier.confidence("  nine char  "))
        assertEquals("Simple scan content", ScanClassifier.confidence("eight ch"))

        // Risk labels follow a priority. A sensitive word, matched here in "Bank" with a capital,
        // beats plain HTTP. HTTP beats a shortener host, and only a clean HTTPS link gets no risk.
        assertEquals("Sensitive content warning", ScanClassifier.riskLabel("http://bit.ly/Bank"))
        assertEquals("Unencrypted web link", ScanClassifier.riskLabel("http://bit.ly/x"))
        assertEquals("Shortened link warning", ScanClassifier.riskLabel("https://tinyurl.com/x"))
        assertEquals("No obvious risk detected", ScanClassifier.riskLabel("https://example.com"))
    }

    // LinkSafetyAnalyzer

    @Test
    fun linkSafetyStrongestSignalDecidesLevelScoreAndBadge() {
        // Bundling level, score and badge in a data class lets one equality check compare all
        // three and print them together on failure.
        data class Expect(val level: RiskLevel, val score: Int, val badge: String)
        mapOf(
            "WIFI:S:Cafe;P:password;;" to Expect(RiskLevel.High, 15, "HIGH RISK"),
            "  HTTP://goo.gl/x" to Expect(RiskLevel.Medium, 45, "CAUTION"),
            "tel:+4930123" to Expect(RiskLevel.Low, 75, "LOW RISK"),
            "https://example.com" to Expect(RiskLevel.Safe, 95, "SAFE"),
            "https://microsoft.com" to Expect(RiskLevel.Safe, 95, "SAFE"),
            "https://t.co/x" to Expect(RiskLevel.Medium, 45, "CAUTION"),
        ).forEach { (value, expected) ->
            val report = LinkSafetyAnalyzer.report(value)
            assertEquals(value, expected, Expect(report.level, report.score, report.badge))
        }
        assertEquals(2, LinkSafetyAnalyzer.report("http://bit.ly/x").detectedSignals.size)
    }

    @Test
    fun linkSafetySummaryPriority() {
        // The summary's opening phrase follows a priority. A sensitive word outranks the scheme,
        // and the scheme (HTTPS or HTTP) outranks a shortener. A shortener is still found without
        // any scheme, as in "see goo.gl/x".
        assertTrue(LinkSafetyAnalyzer.analyze("https://mybank.example").startsWith("High-risk content"))
        assertTrue(LinkSafetyAnalyzer.analyze("https://bit.ly/x").startsWith("Secure HTTPS link"))
        assertTrue(LinkSafetyAnalyzer.analyze("http://bit.ly/x").startsWith("Non-secure HTTP link"))
        assertTrue(LinkSafetyAnalyzer.analyze("see goo.gl/x").startsWith("Shortened link"))
        assertTrue(LinkSafetyAnalyzer.analyze("microsoft.com").startsWith("No obvious risk"))
        assertTrue(LinkSafetyAnalyzer.analyze("BEGIN:VEVENT").startsWith("Calendar event"))
        assertEquals("Review carefully before opening.", LinkSafetyAnalyzer.recommendation("see goo.gl/x"))
    }

    // ScanActions

    @Test
    fun scanActionsContentTypeAndSafety() {
        // Content type ignores the case of the scheme and finds vCard or event markers anywhere in
        // the text, not only at the start; an ftp link falls back to Text.
        assertEquals("Website", ScanActions.contentType("HTTP://example.com"))
        assertEquals("Wi-Fi", ScanActions.contentType("WIFI:S:x;;"))
        assertEquals("Contact", ScanActions.contentType("note\nBEGIN:VCARD"))
        assertEquals("Calendar", ScanActions.contentType("x BEGIN:VEVENT"))
        assertEquals("Text", ScanActions.contentType("ftp://example.com"))

        assertEquals(SafetyLevel.Dangerous, ScanActions.analyzeSafety("http://LOGIN.example"))
        assertEquals(SafetyLevel.Warning, ScanActions.analyzeSafety("https://t.co/x"))
        assertEquals("Sensitive or suspicious content detected", ScanActions.safetyDescription("my wallet"))
        assertEquals("Review content before opening", ScanActions.safetyDescription("http://example.com"))
        assertEquals("No obvious risk detected", ScanActions.safetyDescription("https://example.com"))
    }

    // QRGenerator

    @Test
    fun qrQualityPicksErrorCorrectionAndKeepsUtf8() {
        // Umlauts, ß and a check mark need UTF-8, so an exact round trip shows that the generator
        // keeps the charset.
        val text = "Grüße ✓"
        mapOf(Quality.Standard to "M", Quality.Premium to "Q", Quality.Enterprise to "H").forEach { (quality, level) ->
            val bitmap = QRGenerator.generate(text, size = 240, quality = quality).asAndroidBitmap()
            // getPixels fills the array row by row with ARGB ints, the form RGBLuminanceSource
            // takes, so ZXing reads the generated bitmap as drawn.
            val pixels = IntArray(240 * 240).also { bitmap.getPixels(it, 0, 240, 0, 0, 240, 240) }
            val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(240, 240, pixels))))
            assertEquals(text, result.text)
            // ZXing reports the error-correction level it decoded, which ties each Quality to M, Q
            // or H.
            assertEquals(level, result.resultMetadata[ResultMetadataType.ERROR_CORRECTION_LEVEL])
        }
    }

    @Test
    fun qrMetadataAndReliability() {
        val metadata = QRGenerator.metadata("Grüße")
        // Without a quality argument the metadata is expected at Enterprise. "Grüße" counts 5
        // although its UTF-8 form has 7 bytes, so the length is in characters, and the checksum
        // must not change with quality.
        assertEquals(Quality.Enterprise, metadata.quality)
        assertEquals(5, metadata.contentLength)
        assertEquals(QRGenerator.metadata("Grüße", Quality.Standard).checksum, metadata.checksum)
        // values() lists Standard, Premium and Enterprise in declaration order, so the expected
        // reliabilities rise in that order.
        assertEquals(listOf(85, 95, 99), Quality.values().map(QRGenerator::estimatedReliability))
    }

    // ConnectivityObserver.currentState

    private val connectivity get() = appContext.getSystemService(ConnectivityManager::class.java)!!

    /**
     * Builds fresh capabilities from the given transports and flags and attaches them to the
     * current active network, replacing what the previous call set; with no transports the network
     * has none.
     */
    private fun activeNetwork(vararg transports: Int, internet: Boolean = true, validated: Boolean = true) {
        val capabilities = ShadowNetworkCapabilities.newInstance()
        transports.forEach { shadowOf(capabilities).addTransportType(it) }
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun connectionType() = ConnectivityObserver.currentState(appContext).connectionType

    @Test
    fun connectivityTransportPriority() {
        // A VPN alongside Wi-Fi or Ethernet is expected to report the underlying transport. VPN
        // shows only when it is alone, "Network" when no transport is known, and clearing the
        // active network info gives "No Connection".
        activeNetwork(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("Wi-Fi", connectionType())
        activeNetwork(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_ETHERNET)
        assertEquals("Ethernet", connectionType())
        activeNetwork(NetworkCapabilities.TRANSPORT_VPN)
        assertEquals("VPN", connectionType())
        activeNetwork()
        assertEquals("Network", connectionType())
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals("No Connection", connectionType())
    }

    @Test
    fun connectivityOnlineNeedsInternetAndValidation() {
        val state = { ConnectivityObserver.currentState(appContext) }
        // Online needs both the internet and the validated capability. Validated without internet
        // is offline yet still reports isValidated, and internet without validation is
        // Unavailable. Cellular is expected to be metered, and pointing the active network info at
        // the Wi-Fi entry is expected to clear that.
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, internet = true, validated = true)
        assertTrue(state().isOnline)
        assertEquals(ClaireNetworkStatus.Available, state().status)
        assertTrue(state().isMetered)

        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, internet = false, validated = true)
        assertFalse(state().isOnline)
        assertTrue(state().isValidated)
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, internet = true, validated = false)
        assertEquals(ClaireNetworkStatus.Unavailable, state().status)

        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
        assertFalse(state().isMetered)
    }

    // GalleryQRAnalyzer.scanSummary

    @Test
    fun gallerySummaryByValueTypeThenFormat() {
        // Every barcode carries the raw value "x", so only the type and format vary; the format
        // defaults to QR.
        fun summary(type: Int, format: Int = Barcode.FORMAT_QR_CODE) = GalleryQRAnalyzer.scanSummary(Barcode("x", type, format))
        // Types with a known label read "kind • detail", while Text, ISBN and the driver-licence
        // type give a single word.
        mapOf(
            Barcode.TYPE_URL to "Website • Web Link",
            Barcode.TYPE_CALENDAR_EVENT to "Calendar • Calendar Event",
            Barcode.TYPE_CONTACT_INFO to "Contact • Contact Card",
            Barcode.TYPE_PHONE to "Phone • Phone Number",
            Barcode.TYPE_WIFI to "Wi-Fi • Wi-Fi Configuration",
            Barcode.TYPE_SMS to "SMS • SMS Action",
            Barcode.TYPE_EMAIL to "Email • Email Action",
            Barcode.TYPE_GEO to "Location • Location",
            Barcode.TYPE_PRODUCT to "Product • Product Code",
            Barcode.TYPE_TEXT to "Text",
            Barcode.TYPE_ISBN to "ISBN",
            Barcode.TYPE_DRIVER_LICENSE to "Identity",
        ).forEach { (type, expected) -> assertEquals(expected, summary(type)) }
        // With ML Kit's unknown value type (0) the summary falls back to the format name, and an
        // unknown format gives "Gallery Code".
        assertEquals("EAN-13", summary(0, Barcode.FORMAT_EAN_13))
        assertEquals("Gallery Code", summary(0, Barcode.FORMAT_UNKNOWN))
    }

    // Feedback

    @Test
    fun hapticPatternsReachTheVibrator() {
        val vibrator = shadowOf(appContext.getSystemService(VibratorManager::class.java)!!.defaultVibrator)
        HapticManager.scanSuccess(appContext)
        // Android waveform timings alternate off and on in milliseconds: wait 0, buzz 25, pause
        // 30, buzz 45. A repeat of -1 plays the pattern once.
        assertArrayEquals(longArrayOf(0, 25, 30, 45), vibrator.pattern)
        assertEquals(-1, vibrator.repeat)
        // The amplitudes come from ShadowVibrator's static segment list through reflection. Each
        // StepSegment amplitude is a float from 0 to 1, scaled by 255 and rounded, so about 0.706
        // becomes 180.
        val segments = ReflectionHelpers.getStaticField<List<Any>>(ShadowVibrator::class.java, "vibrationEffectSegments")
        assertEquals(listOf(0, 180, 0, 255), segments.map { Math.round((it as StepSegment).amplitude * 255) })

        HapticManager.longPress(appContext)
        // longPress replaces the recorded pattern with a single 50 ms entry.
        assertArrayEquals(longArrayOf(50), vibrator.pattern)
    }

    @Test
    fun soundTonesReachTheToneGenerator() {
        // The played tones are collected in call order, so the list pins both the tone and the
        // duration of each call.
        SoundFeedbackManager.scanSuccess()
        SoundFeedbackManager.softTap()
        assertEquals(
            listOf(ToneGenerator.TONE_PROP_ACK to 120L, ToneGenerator.TONE_PROP_BEEP to 60L),
            ShadowToneGenerator.getPlayedTones().map { it.type() to it.duration().toMillis() }
        )
    }
}
