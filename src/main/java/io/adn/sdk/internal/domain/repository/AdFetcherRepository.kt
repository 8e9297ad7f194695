package io.adn.sdk.internal.domain.repository

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Asks the ad server for a bid for a placement and returns the bid response as it came.
 */
internal interface AdFetcherRepository {
    /**
     * The caller gets the raw text; nothing here parses it.
     */
    suspend fun fetchBid(placement: AdnAdPlacement): String
}
