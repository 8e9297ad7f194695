/*
 * Measures, on a repeating schedule, how much of one view is on screen by comparing its global
 * visible rectangle with its full size, and passes that fraction to a callback until stopped.
 */
package io.adn.sdk.internal.ui.utils

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Reports, every [CHECK_INTERVAL_MILLIS] on the main thread, the fraction (0..1) of a view's
 * area that is on screen.
 */
internal class ViewVisibilityTracker {
    private val handler = Handler(Looper.getMainLooper())
    private var check: Runnable? = null

    fun start(view: View, onVisibilityChanged: (Float) -> Unit) {
        // Stops any earlier check, so only one view is tracked at a time.
        stop()
        val rect = Rect()
        check =
            object : Runnable {
                override fun run() {
                    val area = view.width.toFloat() * view.height
                    val visible = area > 0 && view.isShown && view.getGlobalVisibleRect(rect)
                    // Example: a 100x200 view with a 100x50 visible rectangle gives 5000 / 20000 =
                    // 0.25; a view with zero size or one that is not shown gives 0.
                    onVisibilityChanged(if (visible) rect.width() * rect.height() / area else 0f)
                    handler.postDelayed(this, CHECK_INTERVAL_MILLIS)
                }
            }.also { handler.post(it) }
    }

    fun stop() {
        check?.let(handler::removeCallbacks)
        check = null
    }

    fun destroy() = stop()

    private companion object {
        const val CHECK_INTERVAL_MILLIS = 200L
    }
}
