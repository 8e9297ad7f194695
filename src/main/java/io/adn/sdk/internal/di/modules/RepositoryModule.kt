/*
 * Declares the repositories for remote data, bid tokens, and install-referrer retrieval and
 * storage.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

internal interface RepositoryModule {
    val remoteDataRepository: RemoteDataRepository

    val bidTokenRepository: BidTokenRepository

    val installReferrerRepository: InstallReferrerRepository

    val installReferrerStorage: InstallReferrerStorage
}
