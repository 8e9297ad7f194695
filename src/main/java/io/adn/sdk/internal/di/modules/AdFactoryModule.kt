/*
 * Declares the factory contract used to build per-ad objects: handlers for fullscreen and native
 * ads, their view models, and the use cases behind them. Several methods take loaders or
 * repositories that the caller has already built, so an implementation can share one loader
 * between use cases of the same ad. The view-model methods take a DiagnosticReporter from the
 * caller, while the others leave it to the implementation to obtain one.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.InstallReferrerHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.StorageRepository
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

internal interface AdFactoryModule {
    /**
     * Returns a handler for one fullscreen ad at the given placement, with its own loading and
     * bid-fetching objects.
     */
    fun createFullscreenAd(
        activity: Activity,
        placement: AdnAdPlacement,
    ): FullscreenAdHandler

    fun createNativeAd(activity: Activity): NativeAdHandler

    /**
     * The caller passes the reporter it already holds, so view-model diagnostics go to the same
     * reporter as the loading that produced the ad.
     */
    fun createFullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel

    fun createNativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel

    /**
     * The placement is passed so the use case and any reporter created for it can be tagged with
     * it.
     */
    fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase

    fun requestFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        adFetcherRepository: AdFetcherRepository,
    ): RequestFullscreenAdUseCase

    /**
     * Takes the loader from outside so the assets step can use the same loader instance that
     * loaded the metadata.
     */
    fun loadNativeAdAssetsUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase

    fun loadNativeAdMetadataUseCase(
        adLoader: NativeAdLoader,
        adFetcherRepository: AdFetcherRepository,
    ): LoadNativeAdMetadataUseCase

    /**
     * The reporter is a parameter, so downloads for different callers can report under different
     * reporters.
     */
    fun downloadUseCase(
        adFileLoader: AdFileLoader,
        diagnosticReporter: DiagnosticReporter,
    ): DownloadUseCase

    fun shouldDownloadUseCase(storageRepository: StorageRepository): ShouldDownloadUseCase

    fun fetchOmSdkJsUseCase(): FetchOmSdkJsUseCase

    fun getCachedFileUseCase(storageRepository: StorageRepository): GetCachedFileUseCase

    fun getInstallReferrerUseCase(): GetInstallReferrerUseCase

    /**
     * Returns a handler that combines the install-referrer use case with remote data and local
     * referrer storage.
     */
    fun createInstallReferrerHandler(): InstallReferrerHandler
}
