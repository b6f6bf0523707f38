/*
 * Turns text into a square QR code image for Compose, and offers small helpers that describe a
 * Quality choice. generate maps the Quality to a ZXing error-correction level and encodes the text
 * into a bit matrix at the requested pixel size. It then copies each bit into an ARGB bitmap as
 * black or white. The other helpers only read their arguments and the clock.
 */
package com.oblatia.claire.tools

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRGenerator {

    fun generate(
        text: String,
        size: Int = 1200,
        quality: Quality = Quality.Enterprise
    ): ImageBitmap {

        // Higher correction adds more redundancy, so H survives the most damage but needs more
        // modules for the same text.
        val errorCorrection = when (quality) {
            Quality.Standard -> ErrorCorrectionLevel.M
            Quality.Premium -> ErrorCorrectionLevel.Q
            Quality.Enterprise -> ErrorCorrectionLevel.H
        }

        val hints = hashMapOf<EncodeHintType, Any>(
            EncodeHintType.ERROR_CORRECTION to errorCorrection,
            EncodeHintType.MARGIN to 1,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )

        // ZXing scales the matrix to size by size pixels, margin included; encode throws
        // WriterException if the text does not fit at the chosen level.
        val matrix =
            QRCodeWriter().encode(
                text,
                BarcodeFormat.QR_CODE,
                size,
                size,
                hints
            )

        val bitmap =
            Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888
            )

        // This makes size times size setPixel calls, 1,440,000 at the default 1200.
        for (x in 0 until size)
            for (y in 0 until size)
                bitmap.setPixel(
                    x,
                    y,
                    if (matrix[x, y]) Color.BLACK else Color.WHITE
                )

        return bitmap.asImageBitmap()
    }

    data class QRMetadata(
        val contentLength: Int,
        val createdAt: Long,
        val quality: Quality,
        val checksum: Int
    )

    /**
     * checksum is String.hashCode, so different texts can share a value, and createdAt is the
     * clock at call time.
     */
    fun metadata(
        text: String,
        quality: Quality = Quality.Enterprise
    ) = QRMetadata(
        contentLength = text.length,
        createdAt = System.currentTimeMillis(),
        quality = quality,
        checksum = text.hashCode()
    )

    fun estimatedReliability(quality: Quality): Int =
        when (quality) {

            Quality.Standard -> 85

            Quality.Premium -> 95

            Quality.Enterprise -> 99
        }

    fun securityLevel(
        quality: Quality
    ): String =
        when (quality) {

            Quality.Standard ->
                "Standard QR"

            Quality.Premium ->
                "Premium QR"

            Quality.Enterprise ->
                "Enterprise QR"
        }

    enum class Quality {
        Standard,
        Premium,
        Enterprise
    }
}
