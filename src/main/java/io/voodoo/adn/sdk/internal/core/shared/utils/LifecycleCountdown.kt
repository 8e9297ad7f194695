/*
 * Publishes a countdown as a StateFlow that observers collect. start launches a loop that wakes
 * every interval and subtracts one interval only while the lifecycle is resumed, so paused time is
 * skipped in whole ticks. destroy cancels the scope, after which start no longer counts.
 */
package io.voodoo.adn.sdk.internal.core.shared.utils

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Counts initialTime down to exactly 0 by interval (milliseconds); time passes only while the
 * lifecycle is resumed. start() restarts from initialTime.
 */
internal class LifecycleCountdown(
    private val initialTime: Long,
    private val interval: Long,
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) {
    private val _timeLeft = MutableStateFlow(initialTime)
    val timeLeft: StateFlow<Long> = _timeLeft
    private var job: Job? = null

    fun start() {
        // Cancelling the previous job first keeps two loops from subtracting at once.
        job?.cancel()
        _timeLeft.value = initialTime
        job = scope.launch {
            while (_timeLeft.value > 0) {
                delay(interval)
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    // Clamped at 0, so 2500 ms with a 1000 ms interval goes 1500, 500, 0, and
                    // reaching 0 ends the loop.
                    _timeLeft.value = (_timeLeft.value - interval).coerceAtLeast(0)
                }
            }
        }
    }

    fun destroy() {
        scope.cancel()
    }
}
