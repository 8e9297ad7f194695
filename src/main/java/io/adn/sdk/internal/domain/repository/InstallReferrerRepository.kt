package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.AttributionSource

internal interface InstallReferrerRepository {
    /**
     * Reads the install referrer and tells where the install came from.
     */
    suspend fun getAttributionSource(): Result<AttributionSource>
}
