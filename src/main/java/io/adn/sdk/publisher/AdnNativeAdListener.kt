package io.adn.sdk.publisher

interface AdnNativeAdListener {
    /**
     * The bid is read: the texts and image URLs can be shown; the files are still loading.
     */
    fun onAdMetadataLoaded(adInfo: AdnAdInfo)

    /**
     * Follows onAdMetadataLoaded once the files are cached.
     */
    fun onAdLoaded(adInfo: AdnAdInfo)

    fun onAdLoadFailed(error: AdnAdError)

    fun onAdImpression(adInfo: AdnAdInfo?)

    fun onAdClicked(adInfo: AdnAdInfo?)
}
