// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/** One camera, one process-wide provider. */
class ProcessCameraProvider private constructor() {
    private val camera = Camera()
    private val bound = mutableSetOf<UseCase>()

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        useCases.forEach { if (bound.add(it)) it.bind(lifecycleOwner) }
        return camera
    }

    fun unbindAll() {
        bound.forEach { it.unbind() }
        bound.clear()
        camera.cameraControl.enableTorch(false)
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
