package io.adn.sdk.internal.domain.repository

internal interface RemoteDataRepository {
    /**
     * Calls the ad network's install attribution callback; throws when it is not answered with
     * success.
     */
    suspend fun triggerAdnInstallAttributionCallback(url: String)
}
