/*
 * Decodes a barcode from an image chosen by URI using ML Kit, and reports its raw text and a
 * readable type label through callbacks. scanImage loads the image and runs the default scanner
 * asynchronously. It then takes the first barcode with non-blank text and labels it through
 * detectGalleryType. An empty result, no usable value, a scan error, or an exception while loading
 * all end in onFailure. scanSummary reuses the same label and appends an action phrase for common
 * value types.
 */
package com.oblatia.claire.scanner

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

object GalleryQRAnalyzer {

    /**
     * Describes one successful scan; processingTimeMs runs from the start of scanImage, so it
     * includes loading the image as well as detection.
     */
    data class GalleryScanMetadata(
        val codeCount: Int,
        val detectedType: String,
        val scanSource: String,
        val processingTimeMs: Long
    )

    fun scanImage(
        context: Context,
        imageUri: Uri,
        onResult: (String, String) -> Unit,
        onFailure: () -> Unit
    ) {
        /**
         * Taken before the image is loaded, so a start at 1000 ms and success at 1250 ms gives 250
         * ms.
         */
        val startTime = System.currentTimeMillis()
        try {
            // Create an InputImage directly from the URI
            val image = InputImage.fromFilePath(context, imageUri)
            
            // ML Kit BarcodeScanner with default options detects all supported formats
            val scanner = BarcodeScanning.getClient()
            
            // process returns a Task, so the callbacks below run later from its listeners, after
            // scanImage has returned.
            scanner.process(image)
                .addOnSuccessListener { barcodes ->
                    if (barcodes.isEmpty()) {
                        onFailure()
                    } else {
                        // Choose the first barcode with a non-blank rawValue
                        val barcode = barcodes.firstOrNull { it.rawValue != null && it.rawValue!!.isNotBlank() }
                        // Barcodes that were found but all have null or blank values are treated
                        // the same as finding none.
                        if (barcode == null) {
                            onFailure()
                            return@addOnSuccessListener
                        }

                        val endTime = System.currentTimeMillis()
                        // codeCount counts every detected barcode, including those skipped for
                        // having no usable value.
                        val metadata = GalleryScanMetadata(
                            codeCount = barcodes.size,
                            detectedType = detectGalleryType(barcode),
                            scanSource = "Gallery",
                            processingTimeMs = endTime - startTime
                        )

                        // The filter above already required a non-blank value, so the fallback to
                        // an empty string is not reached here.
                        onResult(barcode.rawValue ?: "", metadata.detectedType)
                    }
                }
                .addOnFailureListener {
                    onFailure()
                }
                .addOnCompleteListener {
                    // Runs after either success or failure, so the scanner client is released in
                    // both cases.
                    scanner.close()
                }
        } catch (e: Exception) {
            // Catches exceptions raised synchronously, such as the URI failing to load, and
            // reports failure at once instead of from a listener.
            onFailure()
        }
    }

    /**
     * Builds a short summary of the barcode's detected type and action.
     */
    fun scanSummary(barcode: Barcode): String {
        val sb = StringBuilder()
        sb.append(detectGalleryType(barcode))

        // Value types not listed add nothing; for example, a URL gives "Website • Web Link", while
        // plain text gives just "Text".
        when (barcode.valueType) {
            Barcode.TYPE_URL -> sb.append(" • Web Link")
            Barcode.TYPE_CALENDAR_EVENT -> sb.append(" • Calendar Event")
            Barcode.TYPE_CONTACT_INFO -> sb.append(" • Contact Card")
            Barcode.TYPE_PHONE -> sb.append(" • Phone Number")
            Barcode.TYPE_WIFI -> sb.append(" • Wi-Fi Configuration")
            Barcode.TYPE_SMS -> sb.append(" • SMS Action")
            Barcode.TYPE_EMAIL -> sb.append(" • Email Action")
            Barcode.TYPE_GEO -> sb.append(" • Location")
            Barcode.TYPE_PRODUCT -> sb.append(" • Product Code")
        }

        return sb.toString()
    }

    /**
     * Prefers the parsed value type, and falls back to the symbology only when the value type
     * matches none of the listed cases.
     */
    private fun detectGalleryType(barcode: Barcode): String {
        return when (barcode.valueType) {
            Barcode.TYPE_URL -> "Website"
            Barcode.TYPE_CALENDAR_EVENT -> "Calendar"
            Barcode.TYPE_CONTACT_INFO -> "Contact"
            Barcode.TYPE_EMAIL -> "Email"
            Barcode.TYPE_GEO -> "Location"
            Barcode.TYPE_PHONE -> "Phone"
            Barcode.TYPE_PRODUCT -> "Product"
            Barcode.TYPE_WIFI -> "Wi-Fi"
            Barcode.TYPE_SMS -> "SMS"
            Barcode.TYPE_TEXT -> "Text"
            Barcode.TYPE_ISBN -> "ISBN"
            Barcode.TYPE_DRIVER_LICENSE -> "Identity"
            else -> {
                // Fallback to basic format classification if the detailed type is unknown/raw
                when (barcode.format) {
                    // For example, a QR code whose value type is not listed above gives "QR Code",
                    // and an unlisted format gives "Gallery Code".
                    Barcode.FORMAT_QR_CODE -> "QR Code"
                    Barcode.FORMAT_AZTEC -> "Aztec"
                    Barcode.FORMAT_CODE_128 -> "Code 128"
                    Barcode.FORMAT_CODE_39 -> "Code 39"
                    Barcode.FORMAT_CODE_93 -> "Code 93"
                    Barcode.FORMAT_CODABAR -> "Codabar"
                    Barcode.FORMAT_DATA_MATRIX -> "Data Matrix"
                    Barcode.FORMAT_EAN_13 -> "EAN-13"
                    Barcode.FORMAT_EAN_8 -> "EAN-8"
                    Barcode.FORMAT_ITF -> "ITF"
                    Barcode.FORMAT_PDF417 -> "PDF417"
                    Barcode.FORMAT_UPC_A -> "UPC-A"
                    Barcode.FORMAT_UPC_E -> "UPC-E"
                    else -> "Gallery Code"
                }
            }
        }
    }
}
