// A plain stand-in for the device camera (CameraX): frames come from the picture file that the
// system property claire.camera.image names; without it there are no frames.
package androidx.camera.core

import android.media.Image
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * While bound to a lifecycle that is at least STARTED and given an analyzer, a frame is made every
 * 150 ms (wall-clock time, on the camera's own thread) and handed to the analyzer on its executor.
 * A new frame is only made once the previous one is closed, so both backpressure strategies
 * behave as KEEP_ONLY_LATEST here. Frames stop when unbound or when the lifecycle is destroyed.
 */
class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private val frameOpen = AtomicBoolean(false)
    private var lifecycleOwner: LifecycleOwner? = null
    private var cameraThread: Thread? = null

    @Volatile private var started = false
    @Volatile private var executor: Executor? = null
    @Volatile private var analyzer: Analyzer? = null

    private val lifecycleObserver = LifecycleEventObserver { source, _ ->
        val state = source.lifecycle.currentState
        if (state == Lifecycle.State.DESTROYED) unbind() else started = state.isAtLeast(Lifecycle.State.STARTED)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
        executor = null
    }

    override fun bind(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        cameraThread = thread(isDaemon = true, name = "camera-frames") {
            try {
                while (true) {
                    Thread.sleep(FRAME_INTERVAL_MS)
                    if (started) deliverFrame()
                }
            } catch (e: InterruptedException) {
                // Unbound: the camera stops.
            }
        }
    }

    override fun unbind() {
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner = null
        started = false
        cameraThread?.interrupt()
        cameraThread = null
    }

    private fun deliverFrame() {
        val analyzer = analyzer ?: return
        val executor = executor ?: return
        if (!frameOpen.compareAndSet(false, true)) return
        val image = CameraSensor.capture()
        if (image == null) {
            frameOpen.set(false)
            return
        }
        executor.execute { analyzer.analyze(FrameProxy(image) { frameOpen.set(false) }) }
    }

    @OptIn(ExperimentalGetImage::class)
    private class FrameProxy(override val image: Image, private val onClosed: () -> Unit) : ImageProxy {
        private val closed = AtomicBoolean(false)

        override val imageInfo = object : ImageInfo {
            override val rotationDegrees = 0
        }

        override fun close() {
            if (closed.compareAndSet(false, true)) {
                image.close()
                onClosed()
            }
        }
    }

    class Builder {
        private var backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST

        fun setBackpressureStrategy(strategy: Int): Builder = apply { backpressureStrategy = strategy }

        fun build(): ImageAnalysis = ImageAnalysis(backpressureStrategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        private const val FRAME_INTERVAL_MS = 150L
    }
}
