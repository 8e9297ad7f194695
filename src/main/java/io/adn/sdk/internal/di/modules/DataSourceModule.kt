/*
 * Groups the device-data APIs, storage, and the local and remote data sources that repositories
 * read from and send through. Implementations decide how each one is created and whether it is
 * shared.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.data.api.local.AppInfoApi
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoApi
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.repository.StorageRepository

internal interface DataSourceModule {
    val advertisingIdsApi: AdvertisingIdsApi
    val systemInfoApi: SystemInfoApi
    val appInfoApi: AppInfoApi
    val storageRepository: StorageRepository
    val localDataSource: LocalDataSource
    val remoteDataSource: RemoteDataSource
}
