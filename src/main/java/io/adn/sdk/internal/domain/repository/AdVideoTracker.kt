package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/**
 * Hits a video's trackers as the player reports its state.
 */
internal interface AdVideoTracker {
    fun trackMuteState(isMuted: Boolean)

    fun trackPlaybackState(isPlaying: Boolean)

    fun trackProgress(progress: PlaybackProgress)

    /**
     * Skip takes no state argument; it is reported as a single event.
     */
    fun trackSkip()
}
