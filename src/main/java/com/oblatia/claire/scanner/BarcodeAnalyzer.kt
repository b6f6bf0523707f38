/*
 * Turns camera frames into decoded barcode values. Frames arriving too soon after the last
 * accepted one are dropped, and the rest go to the ML Kit scanner asynchronously. The best barcode
 * per frame is chosen by a priority score, and repeats of the last reported value are suppressed
 * for a short window. Each value is passed with a readable type label to onResult. Every path
 * closes the ImageProxy exactly once: either at an early return or in the completion listener, so
 * the camera keeps delivering frames.
 */
package com.oblatia.claire.scanner

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(
    private val onResult: (String, String) -> Unit
) : ImageAnalysis.Analyzer {

    private val scanner = BarcodeScanning.getClient()
    /**
     * lastValue and lastScanTime drive duplicate suppression; lastFrameTime drives frame
     * throttling, and the two are independent.
     */
    private var lastValue: String? = null
    private var lastScanTime: Long = 0L
    private var lastFrameTime: Long = 0L

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        val now = System.currentTimeMillis()

        // Throttle: with the last accepted frame at 1000 ms, a frame at 1100 is dropped, while one
        // at 1120 passes because 120 is not less than 120.
        if (now - lastFrameTime < 120L) {
            imageProxy.close()
            return
        }

        // Set before detection runs, so the interval counts from when a frame was accepted, not
        // from when its result arrives.
        lastFrameTime = now

        val mediaImage = imageProxy.image
        if (mediaImage == null) {
            imageProxy.close()
            return
        }

        val image = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )

        // Detection is asynchronous, so the frame must stay open here and is closed only by the
        // completion listener below.
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                val barcode = barcodes.selectBestBarcode() ?: return@addOnSuccessListener
                val value = barcode.rawValue.orEmpty().trim()

                if (value.isBlank()) return@addOnSuccessListener
                // Values longer than 4096 characters are discarded rather than truncated.
                if (value.length > 4096) return@addOnSuccessListener

                val currentTime = System.currentTimeMillis()

                // Avoid duplicate spam while keeping retry possible after 1.8 seconds.
                if (value == lastValue && currentTime - lastScanTime < 1800L) {
                    return@addOnSuccessListener
                }

                // Only a reported value updates the timestamp, so dropped repeats do not extend
                // the window: the same value at 0, 1500 and 1800 ms is reported at 0 and 1800.
                lastValue = value
                lastScanTime = currentTime

                onResult(value, barcode.detectType())
            }
            .addOnFailureListener {
                // Failures are ignored; the frame is still closed on completion.
            }
            .addOnCompleteListener {
                // Runs after either success or failure, so the frame is released whatever the
                // detection outcome.
                imageProxy.close()
            }
    }

    /**
     * Drops blank values, then orders by priorityScore descending, breaking ties by longer raw
     * value. Returns null when nothing remains.
     */
    private fun List<Barcode>.selectBestBarcode(): Barcode? {
        return filter { !it.rawValue.isNullOrBlank() }
            .sortedWith(
                compareByDescending<Barcode> { barcode -> barcode.priorityScore() }
                    .thenByDescending { barcode -> barcode.rawValue?.length ?: 0 }
            )
            .firstOrNull()
    }

    /**
     * valueType decides first, and format is consulted only for unlisted types. So a QR code of
     * TYPE_TEXT scores 60, while a QR code of another type scores 90 and beats an email's 88.
     */
    private fun Barcode.priorityScore(): Int {
        return when (valueType) {
            Barcode.TYPE_URL -> 100
            Barcode.TYPE_WIFI -> 96
            Barcode.TYPE_CONTACT_INFO -> 92
            Barcode.TYPE_EMAIL -> 88
            Barcode.TYPE_PHONE -> 84
            Barcode.TYPE_SMS -> 80
            Barcode.TYPE_GEO -> 78
            Barcode.TYPE_CALENDAR_EVENT -> 76
            Barcode.TYPE_PRODUCT -> 72
            Barcode.TYPE_ISBN -> 70
            Barcode.TYPE_DRIVER_LICENSE -> 68
            Barcode.TYPE_TEXT -> 60
            else -> when (format) {
                Barcode.FORMAT_QR_CODE -> 90
                Barcode.FORMAT_DATA_MATRIX -> 74
                Barcode.FORMAT_PDF417 -> 72
                Barcode.FORMAT_AZTEC -> 70
                Barcode.FORMAT_CODE_128 -> 66
                Barcode.FORMAT_EAN_13 -> 64
                Barcode.FORMAT_UPC_A -> 62
                Barcode.FORMAT_UPC_E -> 60
                else -> 50
            }
        }
    }

    /**
     * Labels come from valueType, falling back to the format name and finally to "Code".
     */
    private fun Barcode.detectType(): String {
        return when (valueType) {
            Barcode.TYPE_URL -> "URL"
            Barcode.TYPE_WIFI -> "Wi-Fi"
            Barcode.TYPE_CONTACT_INFO -> "Contact"
            Barcode.TYPE_EMAIL -> "Email"
            Barcode.TYPE_CALENDAR_EVENT -> "Calendar"
            Barcode.TYPE_PHONE -> "Phone"
            Barcode.TYPE_SMS -> "SMS"
            Barcode.TYPE_GEO -> "Location"
            Barcode.TYPE_PRODUCT -> "Product"
            Barcode.TYPE_DRIVER_LICENSE -> "ID"
            Barcode.TYPE_ISBN -> "ISBN"
            Barcode.TYPE_TEXT -> "Text"
            else -> format.detectFormat()
        }
    }

    private fun Int.detectFormat(): String {
        return when (this) {
            Barcode.FORMAT_QR_CODE -> "QR Code"
            Barcode.FORMAT_DATA_MATRIX -> "Data Matrix"
            Barcode.FORMAT_AZTEC -> "Aztec"
            Barcode.FORMAT_PDF417 -> "PDF417"
            Barcode.FORMAT_EAN_13 -> "EAN-13"
            Barcode.FORMAT_EAN_8 -> "EAN-8"
            Barcode.FORMAT_UPC_A -> "UPC-A"
            Barcode.FORMAT_UPC_E -> "UPC-E"
            Barcode.FORMAT_CODE_128 -> "Code 128"
            Barcode.FORMAT_CODE_39 -> "Code 39"
            Barcode.FORMAT_CODE_93 -> "Code 93"
            Barcode.FORMAT_CODABAR -> "Codabar"
            Barcode.FORMAT_ITF -> "ITF"
            else -> "Code"
        }
    }
}
