/*
 * Groups the device-side sources into one object that the rest of the SDK reads from. The
 * implementation stores the three injected APIs as given.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.domain.repository.ExternalDataSource

/**
 * Everything the SDK knows on this device: system, app, advertising id and publisher settings.
 */
internal interface LocalDataSource {
    val systemInfo: SystemInfoApi
    val appInfo: AppInfoApi
    val advertisingIds: AdvertisingIdsApi
    val externalData: ExternalDataSource
}

internal class LocalDataSourceImpl(
    advertisingIdsApi: AdvertisingIdsApi,
    systemInfoApi: SystemInfoApi,
    appInfoApi: AppInfoApi,
) : LocalDataSource {
    override val systemInfo: SystemInfoApi = systemInfoApi
    override val appInfo: AppInfoApi = appInfoApi
    override val advertisingIds: AdvertisingIdsApi = advertisingIdsApi
    /**
     * This one is not injected: it comes from the DI module's externalData() and is evaluated
     * once, when the instance is built.
     */
    override val externalData: ExternalDataSource = externalData()
}
