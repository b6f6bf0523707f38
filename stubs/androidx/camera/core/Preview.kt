// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner

class Preview private constructor() : UseCase() {

    /** Receives the camera picture to show, or null when the camera stops. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(picture: Bitmap?)
    }

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
    }

    override fun bind(lifecycleOwner: LifecycleOwner) {
        surfaceProvider?.onSurfaceRequested(CameraSensor.picture())
    }

    override fun unbind() {
        surfaceProvider?.onSurfaceRequested(null)
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
