package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.buildAdRequestBody
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Builds the bid request from this device's data and a fresh bid token, and posts it to the ad
 * server.
 */
internal class AdBidFetcherImpl(
    private val remoteDataSource: RemoteDataSource,
    private val localDataSource: LocalDataSource,
    private val bidTokenRepository: BidTokenRepository,
    private val diagnosticReporter: DiagnosticReporter,
) : AdFetcherRepository {
    /**
     * A token that fails to build throws here before any request is made. The returned string is
     * what the remote source gives, unparsed.
     */
    override suspend fun fetchBid(placement: AdnAdPlacement): String {
        val token = bidTokenRepository.buildBidToken(placement).getOrThrow()
        return remoteDataSource.fetchBid(buildAdRequestBody(localDataSource, token, placement))
    }
}
