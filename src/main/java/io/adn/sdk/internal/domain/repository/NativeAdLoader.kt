package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata

/**
 * Loads a native ad in two steps: the metadata of a bid, then the files of its assets.
 */
internal interface NativeAdLoader {
    suspend fun loadAdMetadata(bidPayload: String): NativeAdMetadata

    /**
     * Takes the metadata that loadAdMetadata returns, so the two calls must run in that order.
     */
    suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity
}
