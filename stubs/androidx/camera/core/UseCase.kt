// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import androidx.lifecycle.LifecycleOwner

abstract class UseCase {
    internal abstract fun bind(lifecycleOwner: LifecycleOwner)

    internal abstract fun unbind()
}
