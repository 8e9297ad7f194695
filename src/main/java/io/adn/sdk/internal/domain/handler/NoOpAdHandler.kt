/*
 * Stands in for both fullscreen and native ads: each load immediately reports SdkNotInitialized to
 * whichever listeners are set, and every other call does nothing or returns false or null.
 */
package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler

/**
 * No-op ad handler used when the SDK is not initialized.
 *
 * Reports [AdnAdError.SdkNotInitialized] through listeners and disables all
 * fullscreen APIs. The last registered listener of each type wins.
 */
internal class NoOpAdHandler : AdnFullscreenAd, AdnNativeAd {

    /**
     * Fixed per instance like the real handlers, so getUuid stays stable.
     */
    private val uuid = randomUUID()
    override fun getUuid(): String = uuid

    private var fullscreenListener: AdnFullscreenAdListener? = null
    private var nativeListener: AdnNativeAdListener? = null

    override fun setListener(listener: AdnFullscreenAdListener?) {
        fullscreenListener = listener
    }

    override fun setListener(listener: AdnNativeAdListener?) {
        nativeListener = listener
    }

    /**
     * Reports on the calling thread to both listener types; with neither listener set, the load is
     * silently dropped.
     */
    override fun load(request: AdnAdRequest) {
        nativeListener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
        fullscreenListener?.onAdLoadFailed(AdnAdError.SdkNotInitialized)
    }

    /**
     * Always false, so callers that check readiness before show never try to display.
     */
    override fun isReady(): Boolean = false

    override fun show() = Unit

    override fun destroy() = Unit

    override fun renderingInfo(): AdnNativeAdRenderer? = null

    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) = Unit
}
