// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.media.Image
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import javax.imageio.ImageIO

/** The picture the camera "sees": the file named by the system property claire.camera.image. */
internal object CameraSensor {
    private const val IMAGE_PROPERTY = "claire.camera.image"

    private var readKey: String? = null
    private var frame: LuminanceImage.Frame? = null

    fun picture(): Bitmap? = System.getProperty(IMAGE_PROPERTY)?.let { BitmapFactory.decodeFile(it) }

    /** A new frame holding the picture's 8-bit luminance, or null without a readable picture. */
    @Synchronized
    fun capture(): Image? {
        val file = System.getProperty(IMAGE_PROPERTY)?.let(::File) ?: return null
        val key = "${file.path}@${file.lastModified()}"
        if (key != readKey) {
            frame = read(file)
            readKey = key
        }
        return frame?.let(::LuminanceImage)
    }

    private fun read(file: File): LuminanceImage.Frame? {
        val picture = try {
            ImageIO.read(file)
        } catch (e: IOException) {
            null
        } ?: return null
        val width = picture.width
        val height = picture.height
        val argb = picture.getRGB(0, 0, width, height, null, 0, width)
        val luminance = ByteArray(argb.size) { i ->
            val pixel = argb[i]
            if (pixel ushr 24 == 0) {
                255.toByte() // transparent reads as white paper
            } else {
                val r = pixel shr 16 and 0xFF
                val g = pixel shr 8 and 0xFF
                val b = pixel and 0xFF
                ((299 * r + 587 * g + 114 * b) / 1000).toByte()
            }
        }
        return LuminanceImage.Frame(width, height, luminance)
    }

    private class LuminanceImage(private val frame: Frame) : Image() {
        class Frame(val width: Int, val height: Int, val luminance: ByteArray)

        private val timestamp = System.nanoTime()
        private val plane = object : Plane() {
            override fun getRowStride() = frame.width
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(frame.luminance).asReadOnlyBuffer()
        }

        init {
            mIsImageValid = true
        }

        override fun getFormat() = ImageFormat.Y8
        override fun getWidth() = frame.width
        override fun getHeight() = frame.height
        override fun getTimestamp() = timestamp
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = arrayOf(plane)

        override fun close() {
            mIsImageValid = false
        }
    }
}
