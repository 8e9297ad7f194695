package io.adn.sdk.publisher

/**
 * A native ad: loaded in two steps (metadata, then assets), then shown by the host app in its own
 * layout from [renderingInfo], with the views given to [prepareForInteraction] opening its link.
 */
interface AdnNativeAd {
    fun getUuid(): String

    fun setListener(listener: AdnNativeAdListener?)

    /**
     * Metadata arrives first through onAdMetadataLoaded, then the cached assets through
     * onAdLoaded.
     */
    fun load(request: AdnAdRequest)

    fun isReady(): Boolean

    /**
     * The ad's assets and media view: from the metadata once it is loaded, from the cached files
     * once the assets are loaded; null before.
     */
    fun renderingInfo(): AdnNativeAdRenderer?

    fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler)

    fun destroy()
}
