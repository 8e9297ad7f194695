package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Turns a bid into a fullscreen ad whose scene files are in the cache; throws an AdException when
 * it cannot.
 */
internal interface FullscreenAdLoader {
    /**
     * Failures are thrown, not returned in a Result, so callers must catch them.
     */
    suspend fun loadAd(placement: AdnAdPlacement, bidPayload: String): FullscreenAdEntity
}
