package io.adn.sdk.internal.di.modules

import android.app.Activity
import android.content.Context

import io.adn.sdk.internal.data.api.local.AdvertisingIdsApi
import io.adn.sdk.internal.data.api.local.AppInfoApi
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.data.api.local.SystemInfoApi
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.InstallReferrerHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.domain.usecase.DownloadUseCase
import io.adn.sdk.internal.domain.usecase.FetchOmSdkJsUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.GetCachedFileUseCase
import io.adn.sdk.internal.domain.usecase.GetInstallReferrerUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.RequestFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.ShouldDownloadUseCase
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.ktor.client.HttpClient

import kotlinx.serialization.json.Json

/**
 * SDK Module implementation.
 * 
 * Delegates all methods to the appropriate specialized modules.
 */
internal data class SdkModuleImpl(
    private val providerModule: ProviderModule,
    private val networkModule: NetworkModule,
    private val dataSourceModule: DataSourceModule,
    private val servicesModule: ServicesModule,
    private val adLoaderModule: AdLoaderModule,
    private val repositoryModule: RepositoryModule,
    private val analyticsModule: AnalyticsModule,
    private val adFactory: AdFactoryModule
) : SdkModule, 
    ProviderModule by providerModule,
    NetworkModule by networkModule, 
    DataSourceModule by dataSourceModule,
    ServicesModule by servicesModule,
    AdLoaderModule by adLoaderModule,
    RepositoryModule by repositoryModule,
    AnalyticsModule by analyticsModule,
    AdFactoryModule by adFactory
