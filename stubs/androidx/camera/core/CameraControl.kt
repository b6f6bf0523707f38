// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture

class CameraControl internal constructor() {
    fun enableTorch(torch: Boolean): ListenableFuture<Void> {
        torchEnabled = torch
        return ResolvableFuture.create<Void>().apply { set(null) }
    }

    companion object {
        /** The torch as last set; it goes off when the camera is unbound. */
        @Volatile
        @JvmStatic
        var torchEnabled: Boolean = false
            private set
    }
}
