package io.adn.sdk.internal.common.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs a callback on the main thread once a timeout has passed, unless cancelled first.
 * Starting again replaces the pending callback.
 */
internal class Timer {
    /**
     * Bound to the main looper, so the callback runs on the main thread whichever thread calls
     * start.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var task: Runnable? = null

    fun start(timeoutInMillis: Long, onTimeout: () -> Unit) {
        cancel()
        task = Runnable {
            // Cleared before the callback, so a start inside onTimeout keeps its new task.
            task = null
            onTimeout()
        }.also { handler.postDelayed(it, timeoutInMillis) }
    }

    fun cancel() {
        task?.let(handler::removeCallbacks)
        task = null
    }
}
