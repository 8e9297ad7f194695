/*
 * Provides the local and remote data sources and the device, app and storage APIs behind them.
 * Each is built on first access through a lazy delegate, which is synchronized by default, so
 * concurrent readers get one instance. The application context and HTTP client come from the
 * injector's SDK module. The local data source is assembled from this instance's own API
 * properties.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.data.api.local.AdvertisingIdsApiImpl
import io.adn.sdk.internal.data.api.local.AppInfoApi
import io.adn.sdk.internal.data.api.local.AppInfoApiImpl
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.local.LocalDataSourceImpl
import io.adn.sdk.internal.data.api.local.StorageRepositoryImpl
import io.adn.sdk.internal.data.api.local.SystemInfoApi
import io.adn.sdk.internal.data.api.local.SystemInfoApiImpl
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.StorageRepository

internal class DataSourceModuleImpl : DataSourceModule {

    /**
     * These four context-backed objects are independent and need only the application context.
     */
    override val advertisingIdsApi: AdvertisingIdsApi by lazy {
        AdvertisingIdsApiImpl(
            appContext = SdkInjector.sdkModule.appContext
        )
    }
    override val systemInfoApi: SystemInfoApi by lazy {
        SystemInfoApiImpl(
            appContext = SdkInjector.sdkModule.appContext
        )
    }
    override val appInfoApi: AppInfoApi by lazy {
        AppInfoApiImpl(
            appContext = SdkInjector.sdkModule.appContext
        )
    }
    override val storageRepository: StorageRepository by lazy {
        StorageRepositoryImpl(
            appContext = SdkInjector.sdkModule.appContext
        )
    }
    /**
     * Reading this forces creation of the three API properties above, if they are not already
     * built.
     */
    override val localDataSource: LocalDataSource by lazy {
        LocalDataSourceImpl(
            advertisingIdsApi = advertisingIdsApi,
            systemInfoApi = systemInfoApi,
            appInfoApi = appInfoApi
        )
    }

    /**
     * The HTTP client is resolved from the injector on first access, not at construction.
     */
    override val remoteDataSource: RemoteDataSource by lazy {
        RemoteDataSource(
            httpClient = SdkInjector.sdkModule.httpClient
        )
    }
}
