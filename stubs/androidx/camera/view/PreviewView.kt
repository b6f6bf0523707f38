// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

/** Shows the camera picture, filling the view and cropping the rest as CameraX's FILL_CENTER. */
class PreviewView(context: Context) : FrameLayout(context) {
    private val picture = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    val surfaceProvider = Preview.SurfaceProvider { bitmap -> picture.setImageBitmap(bitmap) }

    init {
        addView(picture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
