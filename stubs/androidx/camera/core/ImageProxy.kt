// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import android.media.Image

interface ImageProxy : AutoCloseable {
    @ExperimentalGetImage
    val image: Image?
    val imageInfo: ImageInfo

    override fun close()
}
