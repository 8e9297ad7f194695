/*
 * Builds each repository lazily on first access, taking its dependencies from the injector's SDK
 * module at that moment. The injector must therefore be set up before any property here is read.
 * Each lazy delegate caches its instance, so later reads return the same object.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository

internal class RepositoryModuleImpl : RepositoryModule {

    override val remoteDataRepository: RemoteDataRepository by lazy {
        RemoteDataRepositoryImpl(
            remoteDataSource = SdkInjector.sdkModule.remoteDataSource
        )
    }

    /**
     * Needs both the local data source and the network status service, so first access may also
     * trigger their creation.
     */
    override val bidTokenRepository: BidTokenRepository by lazy {
        BidTokenRepositoryImpl(
            localDataSource = SdkInjector.sdkModule.localDataSource,
            networkStatusService = SdkInjector.sdkModule.networkStatusService
        )
    }

    /**
     * Referrer retrieval depends only on the application context.
     */
    override val installReferrerRepository: InstallReferrerRepository by lazy {
        InstallReferrerRepositoryImpl(
            appContext = SdkInjector.sdkModule.appContext
        )
    }

    /**
     * Storage goes through the shared-preferences wrapper rather than the context directly, so it
     * shares that wrapper's single instance.
     */
    override val installReferrerStorage: InstallReferrerStorage by lazy {
        InstallReferrerStorageImpl(
            sharedPreferencesApi = SdkInjector.sdkModule.sharedPreferencesApi
        )
    }
}
