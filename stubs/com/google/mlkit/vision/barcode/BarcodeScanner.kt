// A small replacement for ML Kit's on-device barcode detector (native code that can't load on this
// JVM host), decoding with ZXing.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

/**
 * Decodes every code in an image with ZXing's multi-code reader and maps ZXing's content types and
 * formats onto ML Kit's constants; the Task is already complete when process returns, unlike ML
 * Kit, whose process finishes asynchronously.
 */
class BarcodeScanner internal constructor() {

    /** Decodes every code in the image; none found is a successful empty list. */
    fun process(image: InputImage): Task<List<Barcode>> = try {
        Tasks.forResult(decode(image))
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** Holds no detector resources here, so there is nothing to release. */
    fun close() {}

    private fun decode(image: InputImage): List<Barcode> {
        val reader = GenericMultipleBarcodeReader(MultiFormatReader())
        val results = try {
            reader.decodeMultiple(BinaryBitmap(HybridBinarizer(image.luminance)), HINTS)
        } catch (e: NotFoundException) {
            return emptyList()
        }
        return results.map { result ->
            Barcode(result.text, valueType(ResultParser.parseResult(result).type), format(result.barcodeFormat))
        }
    }

    /**
     * No case yields TYPE_DRIVER_LICENSE here, unlike ML Kit, which reports driver's licences read
     * from PDF417 codes.
     */
    private fun valueType(type: ParsedResultType): Int = when (type) {
        ParsedResultType.ADDRESSBOOK -> Barcode.TYPE_CONTACT_INFO
        ParsedResultType.EMAIL_ADDRESS -> Barcode.TYPE_EMAIL
        ParsedResultType.PRODUCT -> Barcode.TYPE_PRODUCT
        ParsedResultType.URI -> Barcode.TYPE_URL
        ParsedResultType.GEO -> Barcode.TYPE_GEO
        ParsedResultType.TEL -> Barcode.TYPE_PHONE
        ParsedResultType.SMS -> Barcode.TYPE_SMS
        ParsedResultType.CALENDAR -> Barcode.TYPE_CALENDAR_EVENT
        ParsedResultType.WIFI -> Barcode.TYPE_WIFI
        ParsedResultType.ISBN -> Barcode.TYPE_ISBN
        ParsedResultType.TEXT, ParsedResultType.VIN -> Barcode.TYPE_TEXT
    }

    private fun format(format: BarcodeFormat): Int = when (format) {
        BarcodeFormat.AZTEC -> Barcode.FORMAT_AZTEC
        BarcodeFormat.CODABAR -> Barcode.FORMAT_CODABAR
        BarcodeFormat.CODE_39 -> Barcode.FORMAT_CODE_39
        BarcodeFormat.CODE_93 -> Barcode.FORMAT_CODE_93
        BarcodeFormat.CODE_128 -> Barcode.FORMAT_CODE_128
        BarcodeFormat.DATA_MATRIX -> Barcode.FORMAT_DATA_MATRIX
        BarcodeFormat.EAN_8 -> Barcode.FORMAT_EAN_8
        BarcodeFormat.EAN_13 -> Barcode.FORMAT_EAN_13
        BarcodeFormat.ITF -> Barcode.FORMAT_ITF
        BarcodeFormat.PDF_417 -> Barcode.FORMAT_PDF417
        BarcodeFormat.QR_CODE -> Barcode.FORMAT_QR_CODE
        BarcodeFormat.UPC_A -> Barcode.FORMAT_UPC_A
        BarcodeFormat.UPC_E -> Barcode.FORMAT_UPC_E
        else -> Barcode.FORMAT_UNKNOWN
    }

    private companion object {
        val HINTS = mapOf(DecodeHintType.TRY_HARDER to true)
    }
}
