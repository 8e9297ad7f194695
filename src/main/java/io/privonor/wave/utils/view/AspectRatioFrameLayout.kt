package io.privonor.wave.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import io.privonor.wave.ResizeMode
import kotlin.math.abs

/**
 * A [FrameLayout] that resizes itself to match a specified aspect ratio.
 */
class AspectRatioFrameLayout : FrameLayout {

    /**
     * Coalesces ratio reports so at most one post to the view's message queue is pending at a
     * time.
     */
    private val layoutUpdater = LayoutUpdater()

    private var aspectRatio = 0f

    internal var resizeMode: ResizeMode = ResizeMode.FIT
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Re-measures with exact specs so that the view matches the specified aspect ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return
        }
        var width = measuredWidth
        var height = measuredHeight
        // Ratio of the size the parent offered, for example 1080 by 1920 gives 0.5625.
        val viewAspectRatio = width / height.toFloat()
        // Relative mismatch between target and offered ratio: a 16:9 target against 0.5625 gives
        // about 2.16. Positive means the target is wider than the view.
        val aspectDeformation = aspectRatio / viewAspectRatio - 1
        // Within one percent the first measure is kept as is, which avoids resizing for rounding
        // noise.
        if (abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            layoutUpdater.update(aspectRatio, viewAspectRatio, false)
            return
        }
        when (resizeMode) {
            ResizeMode.FIXED_WIDTH -> {
                // Width is kept and height follows, for example 1080 / 1.777 gives 607.
                height = (width / aspectRatio).toInt()
            }

            ResizeMode.FIXED_HEIGHT -> {
                width = (height * aspectRatio).toInt()
            }

            // Grows the short side, so the content fills the view and may be cropped.
            ResizeMode.ZOOM -> if (aspectDeformation > 0) {
                width = (height * aspectRatio).toInt()
            } else {
                height = (width / aspectRatio).toInt()
            }

            // Shrinks the long side, so the whole ratio fits inside the offered size.
            ResizeMode.FIT -> if (aspectDeformation > 0) {
                height = (width / aspectRatio).toInt()
            } else {
                width = (height * aspectRatio).toInt()
            }

            else -> {}
        }
        // Reported before the second measure, with the ratio seen before resizing.
        layoutUpdater.update(aspectRatio, viewAspectRatio, true)
        // Exact specs force the children to take the corrected size.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Set the aspect ratio that this [AspectRatioFrameLayout] should attempt to maintain
     * as its size changes.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    fun setAspectRatio(widthHeightRatio: Float) {
        // Zero or a negative ratio turns resizing off, as the check in onMeasure returns early.
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio
            requestLayout()
        }
    }

    /**
     * Accepts an aspect ratio listener; the listener is not retained.
     *
     * @param listener The listener implements the [AspectRatioListener].
     */
    fun setAspectRatioListener(listener: AspectRatioListener?) {
    }

    private inner class LayoutUpdater(
        private var targetRatio: Float = 0f,
        private var currentRatio: Float = 0f,
        private var forceLayout: Boolean = false,
        private var pending: Boolean = false
    ) : Runnable {

        fun update(targetRatio: Float, currentRatio: Float, forceLayout: Boolean) {
            this.targetRatio = targetRatio
            this.currentRatio = currentRatio
            this.forceLayout = forceLayout
            // A post is already queued. Only the latest values are kept, and they are read when it
            // runs.
            if (pending) {
                return
            }
            pending = true
            post(this)
        }

        override fun run() {
            // Cleared first so that an update during run queues a new post.
            pending = false
            getAspectRatioListener(this@AspectRatioFrameLayout)
        }

        private fun getAspectRatioListener(view: View): AspectRatioListener? {
            // No listener is retained, see setAspectRatioListener.
            return null
        }
    }

    /**
     * Listener type accepted by [AspectRatioFrameLayout.setAspectRatioListener].
     */
    interface AspectRatioListener

    companion object {
        /**
         * The default fraction by which AspectRatioFrameLayout's dimensions are allowed to deviate
         * from the aspect ratio.
         */
        private const val MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f
    }
}
