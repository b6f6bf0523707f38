// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

/** There is one camera here, so a selector only names it. */
class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
