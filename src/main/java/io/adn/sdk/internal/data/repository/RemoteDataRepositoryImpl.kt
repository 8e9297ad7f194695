/*
 * Hits an install attribution callback URL by loading it through the remote data source. The
 * response is discarded and any failure propagates.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

internal class RemoteDataRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
) : RemoteDataRepository {
    override suspend fun triggerAdnInstallAttributionCallback(url: String) {
        remoteDataSource.loadAdContent(url)
    }
}
