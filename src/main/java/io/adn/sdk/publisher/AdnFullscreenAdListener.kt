/*
 * Callbacks a publisher implements for a fullscreen ad; onAdLoaded always gets an ad info, while
 * the show, close, impression and click callbacks get a nullable one.
 */
package io.adn.sdk.publisher

/**
 * Events of an [AdnFullscreenAd].
 */
interface AdnFullscreenAdListener {
    fun onAdLoaded(adInfo: AdnAdInfo)

    fun onAdLoadFailed(error: AdnAdError)

    fun onAdShown(adInfo: AdnAdInfo?)

    fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError)

    fun onAdClosed(adInfo: AdnAdInfo?)

    fun onAdImpression(adInfo: AdnAdInfo?)

    fun onAdClicked(adInfo: AdnAdInfo?)
}
