/*
 * Forwards the session calls to the video session provider, and turns the player's progress into
 * OM start, quartile and complete signals. It keeps whether start was sent, how many quarters were
 * reported, and the last mute state, which sets the volume sent with start. createAdSession
 * reports a failure to the diagnostic reporter instead of throwing, and startAdSession reports
 * both start and success as soon as the provider's startSession returns.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

/**
 * Measures a video ad: the session calls of [AdMeasurementController], and the player's events.
 * Each playback milestone is signalled once.
 */
internal class VideoAdMeasurementController(
    private val omidVideoSessionProvider: OmidVideoSessionProvider,
    private val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) : AdMeasurementController {
    /**
     * Set on the first progress past zero, so start is sent at most once per controller.
     */
    private var isStarted = false
    /**
     * Quarters already reported, from 0 to 4; it only grows.
     */
    private var reachedQuarters = 0
    /**
     * Starts muted, so start reports volume 0 unless trackMute(false) came first.
     */
    private var isMuted = true

    /**
     * An AdException thrown by the provider keeps its Omid kind through toAdException; any other
     * throwable is reported as UnknownError.
     */
    override fun createAdSession(sceneType: String) {
        runCatching {
            omidVideoSessionProvider.createVideoAdSession(adMeasurementVerificationResources)
        }.onFailure { throwable ->
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.OmidSession(sceneType), throwable.toAdException())
        }
    }

    override fun registerAdSessionView(view: View) = omidVideoSessionProvider.registerAdSessionView(view)

    override fun startAdSession(sceneType: String) {
        omidVideoSessionProvider.startSession()
        diagnosticReporter.reportStart(DiagnosticEventBuilder.OmidSession(sceneType))
        diagnosticReporter.reportSuccess(DiagnosticEventBuilder.OmidSession(sceneType))
    }

    override fun trackImpression() = omidVideoSessionProvider.trackImpression()

    override fun trackAdLoad() = omidVideoSessionProvider.trackAdLoad()

    override fun stopSession() = omidVideoSessionProvider.stopSession()

    /**
     * Remembered for the volume that start reports; the change itself is sent as volume 0 or 1.
     */
    fun trackMute(isMuted: Boolean) {
        this.isMuted = isMuted
        omidVideoSessionProvider.trackVolume(if (isMuted) 0f else 1f)
    }

    fun trackPlaybackStateChange(isPlaying: Boolean) = omidVideoSessionProvider.trackPlaying(isPlaying)

    /**
     * Start on the first progress past zero, then the quartiles and completion as they are passed.
     */
    fun trackPlaybackProgress(progress: PlaybackProgress) {
        // Zero or negative progress is ignored, so start waits until playback has moved.
        if (progress.percentage <= 0f) return
        if (!isStarted) {
            isStarted = true
            // totalDuration is divided by 1000 for the seconds the provider takes: 15000 gives
            // 15.0.
            omidVideoSessionProvider.trackStart(progress.totalDuration / 1000f, if (isMuted) 0f else 1f)
        }
        // Progress 0.6 gives 2, so with none reported yet both first quartile and midpoint fire; a
        // jump to 1.0 fires every remaining milestone in order, and anything above 1.0 is capped
        // at 4.
        val quarters = (progress.percentage * 4).toInt().coerceAtMost(4)
        for (quarter in reachedQuarters + 1..quarters) {
            when (quarter) {
                1 -> omidVideoSessionProvider.trackFirstQuartile()
                2 -> omidVideoSessionProvider.trackMidpoint()
                3 -> omidVideoSessionProvider.trackThirdQuartile()
                4 -> omidVideoSessionProvider.trackComplete()
            }
        }
        // maxOf keeps the count from falling when progress goes back, so no milestone is sent
        // twice.
        reachedQuarters = maxOf(reachedQuarters, quarters)
    }

    fun trackAdClick() = omidVideoSessionProvider.trackClick()
}
