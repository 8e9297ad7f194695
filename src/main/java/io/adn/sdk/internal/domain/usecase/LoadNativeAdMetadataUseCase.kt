/*
 * Gets a bid payload and hands it to the native ad loader for its metadata; an exception from
 * either the fetch or the loader ends up as the Result's failure instead of being thrown.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.publisher.AdnAdRequest

/**
 * Takes the bid the request carries, or fetches one from the ad server, and loads its metadata.
 */
internal class LoadNativeAdMetadataUseCase(
    private val adLoader: NativeAdLoader,
    private val adFetcherRepository: AdFetcherRepository,
) {
    suspend operator fun invoke(request: AdnAdRequest): Result<NativeAdMetadata> =
        runCatching {
            // A bid request with a null or empty payload fails as EmptyResponse before the loader
            // is called; a fetched bid is passed on as it came.
            val bidPayload =
                when (request) {
                    is AdnAdRequest.BidRequest ->
                        request.bidPayload?.ifEmpty { null } ?: throw AdException(AdError.EmptyResponse, "empty bid payload")
                    is AdnAdRequest.AdBidFetchRequest -> adFetcherRepository.fetchBid(request.placement)
                }
            adLoader.loadAdMetadata(bidPayload)
        }
}
