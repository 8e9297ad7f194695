/*
 * Builds ad handlers, view models and use cases on demand, reading shared objects such as json,
 * the loaders, the data sources, adTracker and the repositories from SdkInjector.sdkModule at call
 * time, so that field must be set before any method runs. Each handler or bid-token call creates a
 * new DiagnosticReporter tagged with the placement and passes that one instance to every per-ad
 * object it builds. The handler methods get their use cases from sdkModule's factory methods
 * rather than calling this class's own, so the SdkModule in place decides which use cases are
 * built. View-model builders reuse the caller's reporter instead of making a new one.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.repository.AdBidFetcherImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.InstallReferrerHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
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
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.NoOpAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.OmidVideoSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.AdnAdPlacement

internal class AdFactoryModuleImpl : AdFactoryModule {
    /**
     * Wires a single fullscreen ad. The JSON, VAST and scene loader and a bid fetcher over remote
     * and local data are combined into the request use case, which FullscreenAdHandler receives.
     * Apart from the module-wide objects from sdkModule, nothing built here is shared with another
     * ad.
     */
    override fun createFullscreenAd(
        activity: Activity,
        placement: AdnAdPlacement,
    ): FullscreenAdHandler =
        SdkInjector.sdkModule.let { sdkModule ->
            val diagnosticReporter =
                sdkModule.createDiagnosticReporter().apply {
                    // updateAdPlacement runs inside apply, so the reporter is already tagged when
                    // the loader and fetcher receive it.
                    updateAdPlacement(placement)
                }
            // Each ad gets a new AdJsonParser, built over the shared sdkModule.json instance.
            val adLoader =
                FullscreenAdLoaderImpl(
                    adParser = AdJsonParser(json = sdkModule.json),
                    vastLoader = sdkModule.vastAdLoader,
                    adSceneLoader = sdkModule.adSceneLoader,
                    diagnosticReporter = diagnosticReporter,
                )

            // The fetcher gets the same reporter as the loader, so fetching and parsing
            // diagnostics carry the same placement.
            val adBidFetcher =
                AdBidFetcherImpl(
                    remoteDataSource = sdkModule.remoteDataSource,
                    localDataSource = sdkModule.localDataSource,
                    bidTokenRepository = sdkModule.bidTokenRepository,
                    diagnosticReporter = diagnosticReporter,
                )

            FullscreenAdHandler(
                activity,
                placement,
                requestFullscreenAdUseCase =
                    sdkModule.requestFullscreenAdUseCase(
                        adLoader,
                        adBidFetcher,
                    ),
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * Mirrors createFullscreenAd with the placement fixed to AdnAdPlacement.NATIVE. The native
     * loader takes sdkModule.fileLoader where the fullscreen loader takes the scene loader.
     */
    override fun createNativeAd(activity: Activity): NativeAdHandler =
        SdkInjector.sdkModule.let { sdkModule ->
            val diagnosticReporter =
                sdkModule.createDiagnosticReporter().apply { updateAdPlacement(AdnAdPlacement.NATIVE) }
            val adLoader =
                NativeAdLoaderImpl(
                    jsonParser = AdJsonParser(json = sdkModule.json),
                    vastLoader = sdkModule.vastAdLoader,
                    fileLoader = sdkModule.fileLoader,
                    diagnosticReporter = diagnosticReporter,
                )

            val adBidFetcher =
                AdBidFetcherImpl(
                    remoteDataSource = sdkModule.remoteDataSource,
                    localDataSource = sdkModule.localDataSource,
                    bidTokenRepository = sdkModule.bidTokenRepository,
                    diagnosticReporter = diagnosticReporter,
                )

            // The handler receives two use cases, metadata and assets, instead of a single request
            // use case, together with the reporter that both of them report to.
            NativeAdHandler(
                activity,
                loadNativeAdMetadataUseCase =
                    sdkModule.loadNativeAdMetadataUseCase(
                        adLoader,
                        adBidFetcher,
                    ),
                loadNativeAdAssetsUseCase = sdkModule.loadNativeAdAssetsUseCase(adLoader),
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * Measurement for fullscreen ads is a NoOpAdMeasurementController. That one instance is given
     * to every scene view model and to FullscreenAdViewModel.
     */
    override fun createFullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel =
        SdkInjector.sdkModule.let { sdkModule ->
            val adMeasurementController = NoOpAdMeasurementController()
            // Scene view models are built before the parent and reach it as a list in the same
            // order as ad.scenes.
            val sceneViewModels =
                createFullscreenSceneViewModels(
                    ad = ad,
                    sceneLoader = sdkModule.adSceneLoader,
                    diagnosticReporter = diagnosticReporter,
                    adMeasurementController = adMeasurementController,
                    externalLinkNavigator = ExternalLinkNavigatorImpl(activity),
                )

            // The parent gets its own ExternalLinkNavigatorImpl, a different instance from the one
            // shared by the scenes but over the same activity.
            FullscreenAdViewModel(
                ad = ad,
                sceneViewModels = sceneViewModels,
                adTracker = sdkModule.adTracker,
                externalLinkNavigator =
                    ExternalLinkNavigatorImpl(
                        activity,
                    ),
                diagnosticReporter = diagnosticReporter,
                adMeasurementController = adMeasurementController,
            )
        }

    /**
     * nativeAdMediaViewModel is null when ad.mainMedia is null or is neither a video nor an image.
     * The parent view model receives the caller's reporter and the shared adTracker.
     */
    override fun createNativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel =
        SdkInjector.sdkModule.let { sdkModule ->
            NativeAdViewModel(
                activity,
                ad = ad,
                nativeAdMediaViewModel =
                    createNativeAdMediaViewModel(
                        ad.mainMedia,
                        ad.adMeasurementVerificationResources,
                        diagnosticReporter,
                    ),
                adTracker = sdkModule.adTracker,
                externalLinkNavigator =
                    ExternalLinkNavigatorImpl(
                        activity,
                    ),
                diagnosticReporter = diagnosticReporter,
            )
        }

    /**
     * Each call creates a separate reporter tagged with the placement, while bidTokenRepository is
     * the single instance shared across sdkModule.
     */
    override fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase =
        SdkInjector.sdkModule.let { sdkModule ->
            val diagnosticReporter =
                sdkModule.createDiagnosticReporter().apply { updateAdPlacement(placement) }
            GetBidTokenUseCase(
                placement,
                sdkModule.bidTokenRepository,
                diagnosticReporter,
            )
        }

    /**
     * A plain constructor call; the caller decides which loader and fetcher the use case works
     * with.
     */
    override fun requestFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        adFetcherRepository: AdFetcherRepository,
    ): RequestFullscreenAdUseCase = RequestFullscreenAdUseCase(adLoader, adFetcherRepository)

    override fun loadNativeAdAssetsUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase {
        return LoadNativeAdAssetsUseCase(adLoader)
    }

    override fun loadNativeAdMetadataUseCase(
        adLoader: NativeAdLoader,
        adFetcherRepository: AdFetcherRepository,
    ): LoadNativeAdMetadataUseCase {
        // Built with the same adLoader that loadNativeAdAssetsUseCase receives in createNativeAd.
        return LoadNativeAdMetadataUseCase(adLoader, adFetcherRepository)
    }

    /**
     * The reporter comes from the caller, unlike in fetchOmSdkJsUseCase, which makes its own.
     */
    override fun downloadUseCase(
        adFileLoader: AdFileLoader,
        diagnosticReporter: DiagnosticReporter,
    ): DownloadUseCase = DownloadUseCase(adFileLoader, diagnosticReporter)

    override fun shouldDownloadUseCase(storageRepository: StorageRepository): ShouldDownloadUseCase =
        ShouldDownloadUseCase(storageRepository)

    /**
     * Combines a download check over sdkModule.storageRepository with a download over
     * sdkModule.fileLoader. The reporter created here is never given a placement, unlike the ones
     * made for ads.
     */
    override fun fetchOmSdkJsUseCase(): FetchOmSdkJsUseCase =
        SdkInjector.sdkModule.let { sdkModule ->
            FetchOmSdkJsUseCase(
                shouldDownloadUseCase = shouldDownloadUseCase(sdkModule.storageRepository),
                downloadUseCase =
                    downloadUseCase(
                        adFileLoader = sdkModule.fileLoader,
                        diagnosticReporter = sdkModule.createDiagnosticReporter(),
                    ),
            )
        }

    override fun getCachedFileUseCase(storageRepository: StorageRepository): GetCachedFileUseCase =
        GetCachedFileUseCase(storageRepository)

    /**
     * Each call builds a new use case over the single installReferrerRepository from sdkModule.
     */
    override fun getInstallReferrerUseCase(): GetInstallReferrerUseCase =
        SdkInjector.sdkModule.let { sdkModule ->
            GetInstallReferrerUseCase(sdkModule.installReferrerRepository)
        }

    /**
     * Calls this class's own getInstallReferrerUseCase directly, not through sdkModule, so the
     * install-referrer use case always comes from this implementation.
     */
    override fun createInstallReferrerHandler(): InstallReferrerHandler =
        SdkInjector.sdkModule.let { sdkModule ->
            InstallReferrerHandler(
                getInstallReferrerUseCase = getInstallReferrerUseCase(),
                remoteDataRepository = sdkModule.remoteDataRepository,
                installReferrerStorage = sdkModule.installReferrerStorage,
            )
        }

    /**
     * Maps each scene to a view model by its subtype. The when has no else, so as an expression it
     * must cover every FullscreenAdScene subtype, and a new subtype fails to compile until a
     * branch is added here. An empty scene list yields an empty list. Only video scenes receive
     * the measurement controller and the link navigator.
     */
    private fun createFullscreenSceneViewModels(
        ad: FullscreenAdEntity,
        sceneLoader: FullscreenAdSceneLoader,
        diagnosticReporter: DiagnosticReporter,
        adMeasurementController: AdMeasurementController,
        externalLinkNavigator: ExternalLinkNavigator,
    ): List<FullscreenSceneViewModel> =
        SdkInjector.sdkModule.let { sdkModule ->
            ad.scenes.map { scene ->
                when (scene) {
                    is FullscreenAdScene.Html ->
                        FullscreenHtmlSceneViewModel(
                            scene,
                            promotedApp = ad.promotedApp,
                            sceneLoader = sceneLoader,
                            diagnosticReporter = diagnosticReporter,
                        )

                    is FullscreenAdScene.Image ->
                        FullscreenImageSceneViewModel(
                            scene,
                            promotedApp = ad.promotedApp,
                            sceneLoader = sceneLoader,
                            diagnosticReporter = diagnosticReporter,
                            adTracker = sdkModule.adTracker,
                        )

                    is FullscreenAdScene.Video ->
                        FullscreenVideoSceneViewModel(
                            scene,
                            promotedApp = ad.promotedApp,
                            sceneLoader = sceneLoader,
                            diagnosticReporter = diagnosticReporter,
                            adVideoTracker =
                                AdVideoTrackerImpl(
                                    url = scene.url,
                                    trackingEntity = scene.tracking,
                                    adTracker = sdkModule.adTracker,
                                ),
                            adMeasurementController,
                            sdkModule.adTracker,
                            externalLinkNavigator,
                        )
                }
            }
        }

    /**
     * Chooses a media view model from the asset's subtype, and each call builds new measurement
     * controllers over the ad's verification resources. A null asset, or one that is neither Video
     * nor Image, takes the else branch and yields null.
     */
    private fun createNativeAdMediaViewModel(
        asset: NativeAdAsset.Media?,
        adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeMediaViewModel? =
        SdkInjector.sdkModule.let { sdkModule ->
            when (asset) {
                is NativeAdAsset.Media.Video -> {
                    // A video asset gets its own AdVideoTrackerImpl and a
                    // VideoAdMeasurementController. Its OMID session provider reads from
                    // storageRepository and uses a fixed AdMeasurementConfiguration.
                    NativeVideoMediaViewModel(
                        asset,
                        AdVideoTrackerImpl(asset.url, asset.tracking, sdkModule.adTracker),
                        VideoAdMeasurementController(
                            OmidVideoSessionProvider(sdkModule.storageRepository, AdMeasurementConfiguration(false, 0f)),
                            adMeasurementVerificationResources,
                            diagnosticReporter,
                        ),
                    )
                }

                is NativeAdAsset.Media.Image ->
                    NativeImageMediaViewModel(
                        asset,
                        adMeasurementController =
                            NativeDisplayAdMeasurementController(
                                omidNativeSessionProvider =
                                    OmidNativeSessionProvider(
                                        sdkModule.storageRepository,
                                    ),
                                adMeasurementVerificationResources = adMeasurementVerificationResources,
                                diagnosticReporter = diagnosticReporter,
                            ),
                    )

                else -> null
            }
        }
}
