package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest

/**
 * Takes the bid the request carries, or fetches one from the ad server, and loads it into a
 * fullscreen ad of the given placement.
 */
internal class RequestFullscreenAdUseCase(
    private val adLoader: FullscreenAdLoader,
    private val adFetcherRepository: AdFetcherRepository,
) {
    /**
     * Any exception from the fetch or the loader ends up in the returned Result.
     */
    suspend operator fun invoke(placement: AdnAdPlacement, request: AdnAdRequest): Result<FullscreenAdEntity> =
        runCatching {
            // A carried payload is not checked here: null becomes an empty string and still
            // reaches the loader.
            val bidPayload =
                when (request) {
                    is AdnAdRequest.BidRequest -> request.bidPayload.orEmpty()
                    is AdnAdRequest.AdBidFetchRequest -> adFetcherRepository.fetchBid(request.placement)
                }
            adLoader.loadAd(placement, bidPayload)
        }
}
