package io.adn.sdk.internal.domain.repository

import io.adn.sdk.publisher.AdnAdPlacement

internal interface BidTokenRepository {
    /**
     * Builds the bid token for [placement] from the local data.
     */
    suspend fun buildBidToken(placement: AdnAdPlacement): Result<String>
}
