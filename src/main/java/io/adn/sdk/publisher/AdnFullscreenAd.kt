package io.adn.sdk.publisher

/**
 * An interstitial or rewarded ad: load it, then show it once it is ready.
 */
interface AdnFullscreenAd {
    fun getUuid(): String

    /**
     * The listener is nullable, so the ad can run with none set.
     */
    fun setListener(listener: AdnFullscreenAdListener?)

    fun load(request: AdnAdRequest)

    fun isReady(): Boolean

    fun show()

    fun destroy()
}
