package io.adn.sdk.internal.domain.model.ad

/**
 * Where an install came from, read from the install referrer.
 */
internal sealed class AttributionSource {
    /**
     * Attributed to this ad network, which is told of the install at [callbackUrl].
     */
    data class Adn(val callbackUrl: String) : AttributionSource()

    /**
     * An install from elsewhere; no callback URL is kept for it.
     */
    data object ThirdParty : AttributionSource()
}
