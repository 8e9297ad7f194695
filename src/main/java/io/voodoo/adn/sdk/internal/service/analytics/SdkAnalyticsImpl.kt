/*
 * Converts fullscreen ad lifecycle moments (load, show, click, transition, close, load failure and
 * show failure) into TrackingEvent objects and hands each one to the injected AnalyticsTracker.
 * Each method builds one event from the placement and, where a start timestamp is given, the
 * milliseconds elapsed since it. It then attaches the optional ad data before calling trackEvent.
 * Elapsed times use System.currentTimeMillis, so callers must record load and show start times on
 * that same clock.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.adn.sdk.publisher.AdnAdPlacement
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent

internal class SdkAnalyticsImpl(
    private val tracker: AnalyticsTracker
) : SdkAnalytics {
    /**
     * Load latency is measured from loadStartTime; a null start time gives a null duration rather
     * than zero.
     */
    override fun trackFullscreenAdLoaded(adPlacement: AdnAdPlacement, adData: AdData?, loadStartTime: Long?) {
        tracker.trackEvent(TrackingEvent.AdLoaded(
            adPlacement = adPlacement,
            timeToLoadMilliseconds = timeSince(loadStartTime)
        ).apply { this.adData = adData })
    }

    override fun trackFullscreenAdShown(adPlacement: AdnAdPlacement, adData: AdData?) {
        tracker.trackEvent(TrackingEvent.AdShown(adPlacement = adPlacement).apply { this.adData = adData })
    }

    override fun trackFullscreenAdClick(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        assetType: AssetType,
        clickCoordinate: ClickCoordinate?,
        showStartTime: Long?
    ) {
        tracker.trackEvent(TrackingEvent.AdClick(
            adPlacement = adPlacement,
            assetType = assetType,
            clickCoordinate = clickCoordinate,
            timeSinceShowMilliseconds = timeSince(showStartTime)
        ).apply {
            this.adData = adData
        })
    }

    override fun trackFullscreenAdTransition(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        autoTransition: Boolean,
        assetRenderState: RenderState,
        showStartTime: Long?
    ) {
        tracker.trackEvent(TrackingEvent.AdTransition(
            adPlacement = adPlacement,
            autoTransition = autoTransition,
            assetRenderState = assetRenderState,
            timeSinceShowMilliseconds = timeSince(showStartTime)
        ).apply { this.adData = adData })
    }

    override fun trackFullscreenAdClose(adPlacement: AdnAdPlacement, adData: AdData?, showStartTime: Long?) {
        // AdClose takes its arguments positionally: placement first, then milliseconds since show
        // start.
        tracker.trackEvent(TrackingEvent.AdClose(adPlacement, timeSince(showStartTime)).apply { this.adData = adData })
    }

    override fun trackFullscreenAdLoadError(adPlacement: AdnAdPlacement, adData: AdData?, error: String, loadStartTime: Long?) {
        tracker.trackEvent(TrackingEvent.AdLoadError(
            adPlacement = adPlacement,
            timeToFailedLoadMilliseconds = timeSince(loadStartTime),
            error = error
        ).apply { this.adData = adData })
    }

    override fun trackFullscreenAdShowError(
        adPlacement: AdnAdPlacement,
        adData: AdData?,
        error: String,
        assetType: AssetType,
        showStartTime: Long?
    ) {
        tracker.trackEvent(TrackingEvent.AdShowError(
            adPlacement = adPlacement,
            assetType = assetType,
            timeSinceShowMilliseconds = timeSince(showStartTime),
            error = error
        ).apply {
            this.adData = adData
        })
    }

    /**
     * For example, a start of 1000 with a current time of 1250 returns 250. There is no clamping,
     * so a start time later than now yields a negative value.
     */
    private fun timeSince(startTime: Long?) = if (startTime != null) System.currentTimeMillis() - startTime else null
}
