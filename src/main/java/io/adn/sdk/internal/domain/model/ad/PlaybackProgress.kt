/*
 * Derives a progress fraction and the remaining time from a playback position and its total
 * duration.
 */
package io.adn.sdk.internal.domain.model.ad

data class PlaybackProgress(
    val currentPosition: Long,
    val totalDuration: Long,
) {
    val percentage: Float
        get() {
            // A zero duration gives 0 rather than dividing by zero.
            if (totalDuration == 0L) return 0f
            // A fraction rather than a percent, so 2500 of 10000 gives 0.25.
            return (currentPosition.toDouble() / totalDuration).toFloat()
        }

    /**
     * Clamped at zero, so a position past the end reports no time remaining.
     */
    val remainingMillis: Int
        get() = (totalDuration - currentPosition).coerceAtLeast(0).toInt()
}
