/*
 * Turns player callbacks into tracker hits through AdTracker. trackProgress stores the playhead,
 * fires each quartile event once when the played fraction reaches its threshold, and fires each
 * progress offset once by its index. Mute, pause, resume and skip go straight to fire. Every URL
 * passes through fillMacros, which reads the stored playhead, so a hit carries the position from
 * the latest trackProgress call.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.AdVideoEvent
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import java.net.URLEncoder
import java.util.Locale

/**
 * Hits the trackers of the video at [url]: start, quartiles, completion and progress offsets once
 * each as playback passes them, the skip once, mute and pause changes each time. The VAST macros
 * [ASSETURI] and [CONTENTPLAYHEAD] are filled in.
 */
internal class AdVideoTrackerImpl(
    private val url: String,
    private val trackingEntity: AdVideoTracking,
    private val adTracker: AdTracker,
) : AdVideoTracker {
    /**
     * Holds the one-shot events already fired; because Set.add returns false for an event that is
     * already present, no event fires twice.
     */
    private val firedEvents = mutableSetOf<AdVideoEvent>()
    /**
     * Holds indices into trackingEntity.progress rather than offsets, so two entries with the same
     * offset still fire separately.
     */
    private val firedProgress = mutableSetOf<Int>()
    private var positionMillis = 0L

    override fun trackMuteState(isMuted: Boolean) = fire(if (isMuted) AdVideoEvent.Mute else AdVideoEvent.Unmute)

    override fun trackPlaybackState(isPlaying: Boolean) = fire(if (isPlaying) AdVideoEvent.Resume else AdVideoEvent.Pause)

    override fun trackSkip() {
        if (firedEvents.add(AdVideoEvent.Skip)) fire(AdVideoEvent.Skip)
    }

    override fun trackProgress(progress: PlaybackProgress) {
        positionMillis = progress.currentPosition
        // A zero position fires nothing, so Start waits for the first positive position even
        // though its threshold is 0.
        if (progress.currentPosition <= 0) return
        val fraction = progress.percentage
        // The filter calls add only once a threshold is reached. Example: a first call at fraction
        // 0.6 fires Start, FirstQuartile and Midpoint, in that order.
        listOf(
            AdVideoEvent.Start to 0f,
            AdVideoEvent.FirstQuartile to 0.25f,
            AdVideoEvent.Midpoint to 0.5f,
            AdVideoEvent.ThirdQuartile to 0.75f,
            AdVideoEvent.Complete to 1f,
        ).filter { (event, threshold) -> fraction >= threshold && firedEvents.add(event) }
            .forEach { (event, _) -> fire(event) }
        // Each offset is converted to milliseconds against the total duration and compared with
        // the current position.
        trackingEntity.progress.forEachIndexed { index, (offset, trackerUrl) ->
            if (progress.currentPosition >= offset.toMillis(progress.totalDuration) && firedProgress.add(index)) {
                adTracker.track(listOf(fillMacros(trackerUrl)))
            }
        }
    }

    /**
     * An event with no URLs still calls track, with an empty list.
     */
    private fun fire(event: AdVideoEvent) {
        adTracker.track(trackingEntity.urls(event).map(::fillMacros))
    }

    /**
     * ASSETURI is form-encoded, so a space in the video URL becomes a plus sign.
     */
    private fun fillMacros(trackerUrl: String): String =
        trackerUrl
            .replace("[ASSETURI]", URLEncoder.encode(url, "UTF-8"))
            .replace("[CONTENTPLAYHEAD]", formatPlayhead(positionMillis))

    /**
     * Example: 3723004 ms becomes 01:02:03.004. Hours are not wrapped, so 100 hours format as
     * 100:00:00.000.
     */
    private fun formatPlayhead(millis: Long): String =
        String.format(
            Locale.US,
            "%02d:%02d:%02d.%03d",
            millis / 3_600_000,
            millis / 60_000 % 60,
            millis / 1000 % 60,
            millis % 1000,
        )
}
