package io.adn.sdk.fullscreen

import adserver.AdServerStandIn
import android.app.Activity
import io.adn.sdk.internal.data.api.local.AdvertisingIdsApiImpl
import io.adn.sdk.internal.data.api.local.AppInfoApiImpl
import io.adn.sdk.internal.data.api.local.LocalDataSourceImpl
import io.adn.sdk.internal.data.api.local.StorageRepositoryImpl
import io.adn.sdk.internal.data.api.local.SystemInfoApiImpl
import io.adn.sdk.internal.data.api.remote.AD_SERVER_URL_PROPERTY
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdBidFetcherImpl
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.usecase.RequestFullscreenAdUseCase
import io.adn.sdk.internal.thirdparty.omsdk.NoOpAdMeasurementController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.util.Base64
import kotlinx.serialization.json.Json
import org.robolectric.RuntimeEnvironment

/**
 * The fullscreen ad pieces wired as AdFactoryModuleImpl wires them, against the ad server
 * stand-in serving the files of [dir]: a VAST ad (video.mp4 then the endcard.png companion).
 */
internal class FullscreenKit(dir: File) {
    private val app = RuntimeEnvironment.getApplication()
    private val remote = RemoteDataSource(HttpClient(OkHttp))
    private val adTracker = AdTrackerImpl(remote)
    private val reporter = NoOpDiagnosticReporterImpl()
    val sceneLoader = FullscreenAdSceneLoaderImpl(AdFileLoaderImpl(remote, StorageRepositoryImpl(app)))
    val server: AdServerStandIn
    var sceneViewModels: List<FullscreenSceneViewModel> = emptyList()

    init {
        dir.resolve("endcard.png").writeBytes(Base64.getDecoder().decode(PNG))
        dir.resolve("video.mp4").writeBytes(ByteArray(256) { it.toByte() })
        dir.resolve("vast.xml").writeText(VAST)
        server = AdServerStandIn(dir)
        System.setProperty(AD_SERVER_URL_PROPERTY, server.url)
    }

    fun close() {
        server.close()
        System.clearProperty(AD_SERVER_URL_PROPERTY)
    }

    /**
     * As AdFactoryModuleImpl.createFullscreenAd builds the handler's use case.
     */
    fun requestFullscreenAdUseCase(): RequestFullscreenAdUseCase {
        val local = LocalDataSourceImpl(AdvertisingIdsApiImpl(app), SystemInfoApiImpl(app), AppInfoApiImpl(app))
        val loader = FullscreenAdLoaderImpl(
            AdJsonParser(Json { ignoreUnknownKeys = true; explicitNulls = false }),
            VastLoaderImpl(VastParser(), remote, adTracker),
            sceneLoader,
            reporter,
        )
        val fetcher = AdBidFetcherImpl(remote, local, BidTokenRepositoryImpl(local, NetworkStatusService(app)), reporter)
        return RequestFullscreenAdUseCase(loader, fetcher)
    }

    /**
     * As AdFactoryModuleImpl.createFullscreenAdViewModel builds it.
     */
    fun viewModel(activity: Activity, ad: FullscreenAdEntity): FullscreenAdViewModel {
        val measurement = NoOpAdMeasurementController()
        val scenes = ad.scenes.map { scene ->
            when (scene) {
                is FullscreenAdScene.Html -> FullscreenHtmlSceneViewModel(scene, ad.promotedApp, sceneLoader, reporter)
                is FullscreenAdScene.Image -> FullscreenImageSceneViewModel(scene, ad.promotedApp, sceneLoader, reporter)
                is FullscreenAdScene.Video -> FullscreenVideoSceneViewModel(
                    scene, ad.promotedApp, sceneLoader, reporter,
                    AdVideoTrackerImpl(scene.url, scene.tracking, adTracker), measurement,
                )
            }
        }
        sceneViewModels = scenes
        return FullscreenAdViewModel(ad, scenes, adTracker, ExternalLinkNavigatorImpl(activity), reporter, measurement)
    }

    /**
     * A bid response carrying [adm] and, by scene index, the close delays of its creative configs.
     */
    fun bidPayload(adm: String, vararg closeDelays: Int): String {
        val configs = closeDelays.mapIndexed { index, delay -> """{"index":$index,"close_delay":$delay}""" }
        val bid = """{"id":"bid-7","price":2.5,"crid":"cr-7","adm":${Json.encodeToString(adm)},"ext":{"creative_configs":[${configs.joinToString(",")}]}}"""
        return """{"id":"r","seatbid":[{"bid":[$bid]}]}"""
    }

    fun vast(): String = VAST.replace("{{server}}", server.url)

    companion object {
        const val LANDING = "https://advertiser.example/landing"
        const val END_CARD_LANDING = "https://advertiser.example/endcard"

        // A 2x2 PNG.
        private const val PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="

        private val VAST = """
            <VAST version="3.0"><Ad id="ad-1"><InLine>
              <Impression>{{server}}/track/impression</Impression>
              <Creatives>
                <Creative id="video"><Linear>
                  <Duration>00:00:10</Duration>
                  <TrackingEvents>
                    <Tracking event="start">{{server}}/track/start</Tracking>
                    <Tracking event="firstQuartile">{{server}}/track/firstQuartile</Tracking>
                    <Tracking event="complete">{{server}}/track/complete</Tracking>
                  </TrackingEvents>
                  <VideoClicks>
                    <ClickThrough>$LANDING</ClickThrough>
                    <ClickTracking>{{server}}/track/click</ClickTracking>
                  </VideoClicks>
                  <MediaFiles><MediaFile type="video/mp4">{{server}}/files/video.mp4</MediaFile></MediaFiles>
                </Linear></Creative>
                <Creative id="endcard"><CompanionAds><Companion>
                  <StaticResource creativeType="image/png">{{server}}/files/endcard.png</StaticResource>
                  <CompanionClickThrough>$END_CARD_LANDING</CompanionClickThrough>
                  <CompanionClickTracking>{{server}}/track/endcard-click</CompanionClickTracking>
                </Companion></CompanionAds></Creative>
              </Creatives>
            </InLine></Ad></VAST>
        """.trimIndent()
    }
}
