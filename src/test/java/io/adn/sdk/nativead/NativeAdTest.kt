package io.adn.sdk.nativead

import adserver.AdServerStandIn
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.VideoView
import io.adn.sdk.internal.data.api.local.StorageRepositoryImpl
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.repository.AdFetcherRepository
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.thirdparty.omsdk.OmidVideoSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.ui.nativead.MetadataAdRenderer
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A native bid with a title, an image and a video whose VAST tag the ad server stand-in serves.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    @get:Rule
    val files = TemporaryFolder()

    private lateinit var server: AdServerStandIn
    private lateinit var activity: Activity
    private val remote = RemoteDataSource(HttpClient(OkHttp))
    private val adTracker = AdTrackerImpl(remote)
    private val reporter = NoOpDiagnosticReporterImpl()

    @Before
    fun setUp() {
        files.newFile("image.png").writeBytes(Base64.getDecoder().decode(PNG))
        files.newFile("video.mp4").writeBytes(ByteArray(256) { it.toByte() })
        files.newFile("vast.xml").writeText(VAST)
        files.newFile("novideo.xml").writeText(VAST.replace(Regex("<MediaFiles>.*</MediaFiles>"), ""))
        files.newFile("noimp.xml").writeText(VAST.replace(Regex("<Impression>.*</Impression>"), ""))
        server = AdServerStandIn(files.root)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun nativeBidLoadsThenReportsOneImpressionAndClicks() {
        val loader = loader()
        val metadata = runBlocking { LoadNativeAdMetadataUseCase(loader, noFetch)(bid(native())) }.getOrThrow()
        assertEquals("Play now", MetadataAdRenderer(metadata).getTitle(1))
        val ad = runBlocking { LoadNativeAdAssetsUseCase(loader)(metadata) }.getOrThrow()
        val video = ad.mainMedia as NativeAdAsset.Media.Video
        val viewModel =
            NativeAdViewModel(
                activity,
                ad,
                NativeVideoMediaViewModel(
                    video,
                    AdVideoTrackerImpl(video.url, video.tracking, adTracker),
                    VideoAdMeasurementController(
                        OmidVideoSessionProvider(StorageRepositoryImpl(activity), AdMeasurementConfiguration(false, 0f)),
                        ad.adMeasurementVerificationResources,
                        reporter,
                    ),
                ),
                adTracker,
                ExternalLinkNavigatorImpl(activity),
                reporter,
            )
        assertEquals("Play now", viewModel.getTitle(1))
        assertEquals(true, File(viewModel.getImageUri(2)!!.path!!).length() > 0)

        val mediaView = viewModel.createMediaView(activity) as VideoView
        val button = Button(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(mediaView); addView(button) })
        viewModel.prepareForInteraction { listOf(button) }
        shadowOf(mediaView).onPreparedListener.onPrepared(MediaPlayer())
        shadowOf(mediaView).setDuration(10_000)
        idle()
        mediaView.seekTo(3_000)
        idle()
        mediaView.seekTo(6_000)
        idle()
        button.performClick()

        val events = runBlocking { viewModel.adEvent.take(2).toList() }
        assertEquals(listOf(NativeAdEvent.Impression, NativeAdEvent.ClickThrough), events)
        assertEquals("https://example.com/landing", shadowOf(activity).nextStartedActivity.data.toString())
        listOf("/imp", "/vast-imp", "/vast-start", "/vast-quartile", "/click", "/vast-click").forEach {
            assertEquals(it, it, server.awaitRequest(it)?.path)
        }
        assertEquals(1, server.requests().count { it.path == "/imp" })
    }

    @Test
    fun missingCreativeImpressionTrackersOrLinkFailWithTheirError() {
        val cases =
            mapOf(
                native(assets = "[]") to AdError.NoCreativesError,
                native(assets = ASSETS.replace("vast.xml", "novideo.xml")) to AdError.NoCreativesError,
                native(assets = ASSETS.replace("vast.xml", "noimp.xml"), imptrackers = "[]") to AdError.NoImpressionTrackersError,
                native(link = "") to AdError.NoClickTrackingError,
            )
        cases.forEach { (markup, error) ->
            val loader = loader()
            val result =
                runBlocking {
                    LoadNativeAdMetadataUseCase(loader, noFetch)(bid(markup)).mapCatching { loader.loadNativeAdAssets(it) }
                }
            assertEquals(markup, error, (result.exceptionOrNull() as? AdException)?.error)
        }
    }

    private fun loader() =
        NativeAdLoaderImpl(
            AdJsonParser(Json { ignoreUnknownKeys = true }),
            VastLoaderImpl(VastParser(), remote, adTracker),
            AdFileLoaderImpl(remote, StorageRepositoryImpl(activity)),
            reporter,
        )

    private fun bid(markup: String): AdnAdRequest {
        val adm = JsonPrimitive(markup.replace("{{server}}", server.url))
        return AdnAdRequest.bidRequest(null, """{"seatbid":[{"bid":[{"id":"b1","price":1.5,"crid":"c1","adm":$adm}]}]}""")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private val noFetch =
        object : AdFetcherRepository {
            override suspend fun fetchBid(placement: AdnAdPlacement) = error("the request carries its bid")
        }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val ASSETS =
            """[{"id":1,"title":{"text":"Play now"}},{"id":2,"img":{"url":"{{server}}/files/image.png"}},""" +
                """{"id":3,"video":{"vasttag":"{{server}}/files/vast.xml"}}]"""

        fun native(
            assets: String = ASSETS,
            link: String = """"url":"https://example.com/landing",""",
            imptrackers: String = """["{{server}}/imp"]""",
        ) = """{"native":{"assets":$assets,"link":{$link"clicktrackers":["{{server}}/click"]},"imptrackers":$imptrackers}}"""
        const val VAST =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/vast-imp</Impression><Creatives><Creative id="v1">""" +
                """<Linear><Duration>00:00:10</Duration><TrackingEvents><Tracking event="start">{{server}}/vast-start</Tracking>""" +
                """<Tracking event="firstQuartile">{{server}}/vast-quartile</Tracking></TrackingEvents>""" +
                """<VideoClicks><ClickTracking>{{server}}/vast-click</ClickTracking></VideoClicks>""" +
                """<MediaFiles><MediaFile type="video/mp4">{{server}}/files/video.mp4</MediaFile></MediaFiles></Linear>""" +
                """</Creative></Creatives></InLine></Ad></VAST>"""
    }
}
