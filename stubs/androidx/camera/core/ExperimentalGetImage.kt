// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

/** Marks ImageProxy.image, as CameraX does. */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalGetImage
