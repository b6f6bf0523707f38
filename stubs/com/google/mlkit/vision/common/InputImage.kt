// A small replacement for ML Kit's on-device barcode detector (native code that can't load on this
// JVM host), decoding with ZXing: an image is held as the luminance ZXing reads.
package com.google.mlkit.vision.common

import android.content.Context
import android.media.Image
import android.net.Uri
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.client.j2se.BufferedImageLuminanceSource
import java.io.IOException
import javax.imageio.ImageIO

class InputImage private constructor(internal val luminance: LuminanceSource) {
    companion object {
        /**
         * Copies the luminance plane (the first one). ZXing finds codes at any orientation, so the
         * rotation is not applied.
         */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val data = ByteArray(buffer.remaining()).also { buffer.get(it) }
            return InputImage(
                PlanarYUVLuminanceSource(data, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            )
        }

        /** Throws IOException when the file can't be opened or isn't a readable image. */
        @JvmStatic
        fun fromFilePath(context: Context, imageUri: Uri): InputImage {
            val picture = context.contentResolver.openInputStream(imageUri)?.use { ImageIO.read(it) }
                ?: throw IOException("Unable to read an image from $imageUri")
            return InputImage(BufferedImageLuminanceSource(picture))
        }
    }
}
