package io.adn.sdk.nativead

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnSdk
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Base64
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Native ads through AdnSdk, with bids, files and trackers served by the ad server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private val server = AdnSdkHost.server
    private lateinit var activity: Activity
    /**
     * Holds lines such as "metadata <click url>", "loaded <creative type> <price>" or "failed
     * <code>" in callback order. A test that loads several ads clears it between them.
     */
    private val events = mutableListOf<String>()
    private val listener =
        object : AdnNativeAdListener {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo) {
                events += "metadata ${adInfo.clickUrl}"
            }

            override fun onAdLoaded(adInfo: AdnAdInfo) {
                events += "loaded ${adInfo.creativeType} ${adInfo.price}"
            }

            override fun onAdLoadFailed(error: AdnAdError) {
                events += "failed ${error.errorCode}"
            }

            override fun onAdImpression(adInfo: AdnAdInfo?) {
                events += "impression"
            }

            override fun onAdClicked(adInfo: AdnAdInfo?) {
                events += "click"
            }
        }

    @Before
    fun setUp() {
        AdnSdkHost.initialize(RuntimeEnvironment.getApplication())
        val files = AdnSdkHost.adFiles
        files.resolve("native-image.png").writeBytes(Base64.getDecoder().decode(PNG))
        files.resolve("native-video.mp4").writeBytes(ByteArray(256) { it.toByte() })
        files.resolve("native-vast.xml").writeText(VAST)
        // The variants are cut out of the one-line VAST with regexes, which works because no
        // newline sits inside the matched elements. The novideo file loses its MediaFiles element
        // and the noimp file loses its Impression.
        files.resolve("native-novideo.xml").writeText(VAST.replace(Regex("<MediaFiles>.*</MediaFiles>"), ""))
        files.resolve("native-noimp.xml").writeText(VAST.replace(Regex("<Impression>.*</Impression>"), ""))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun fetchedNativeBidLoadsThenReportsOneImpressionAndClicks() {
        server.serve("native", AdnSdkHost.adFiles.resolve("native-video-ad.json").apply { writeText(native()) }, 1.5)
        val ad = AdnSdk.getNativeAdInstance(activity, listener)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        // Two events are expected: metadata first, then loaded.
        idleUntil { events.size == 2 }
        assertEquals(listOf("metadata https://example.com/landing", "loaded video 1.5"), events)
        val renderer = ad.renderingInfo()!!
        // Title and image are looked up by asset id. In ASSETS, id 1 is the title and id 2 the
        // image.
        assertEquals("Play now", renderer.getTitle(1))
        // The image URI points at a local cached copy, which is checked to be non-empty.
        assertEquals(true, File(renderer.getImageUri(2)!!.path!!).length() > 0)

        val mediaView = renderer.createMediaView(activity) as VideoView
        val button = Button(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(mediaView); addView(button) })
        // The button is registered as the clickable view, so clicking it later reports the click
        // and opens the landing page.
        ad.prepareForInteraction { listOf(button) }
        // The test fires onPrepared itself and sets a 10 000 ms duration for playback to be
        // measured against.
        shadowOf(mediaView).onPreparedListener.onPrepared(MediaPlayer())
        shadowOf(mediaView).setDuration(10_000)
        idle()
        // Seeking to 3 000 passes the first quartile, which is 2 500 of 10 000 ms. Each idle gives
        // the player 300 ms of looper time to report its position.
        listOf(3_000, 6_000).forEach {
            mediaView.seekTo(it)
            idle()
        }
        button.performClick()
        idle()

        // The first two events were metadata and loaded, so exactly impression and then click must
        // follow.
        assertEquals(listOf("impression", "click"), events.drop(2))
        assertEquals("https://example.com/landing", shadowOf(activity).nextStartedActivity.data.toString())
        listOf("imp", "vast-imp", "vast-start", "vast-quartile", "click", "vast-click").forEach {
            assertEquals(it, "/native/$it", server.awaitRequest("/native/$it")?.path)
        }
        // There must be exactly one native impression request, even though playback moved several
        // times.
        assertEquals(1, server.requests().count { it.path == "/native/imp" })
    }

    @Test
    fun mediaViewShowsTheImageTheBidMarksAsMainNotTheIconBeforeIt() {
        // The 1x1 icon (type 1) comes first, the 2x2 main image (type 3) second.
        AdnSdkHost.adFiles.resolve("native-main.png").writeBytes(Base64.getDecoder().decode(MAIN_PNG))
        // mapIndexed gives ids 0 and 1, so the asset ids differ from the image types 1 and 3.
        val images = listOf(1 to "native-image.png", 3 to "native-main.png").mapIndexed { id, (type, file) ->
            """{"id":$id,"img":{"url":"{{server}}/files/$file","type":$type}}"""
        }
        val ad = load(native(assets = images.joinToString(",", "[", "]")))
        idleUntil { events.size == 2 }
        val mediaView = ad.renderingInfo()!!.createMediaView(activity) as ImageView
        // A width of 2 means the type 3 image was drawn, not the first image in the list.
        assertEquals(2, (mediaView.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun missingCreativeImpressionTrackersOrLinkFailWithTheirError() {
        // Each case drops one required part: all assets; the media file in the video's VAST; the
        // impression in both the native imptrackers and the VAST; and the link's url.
        val cases =
            listOf(
                native(assets = "[]") to AdError.NoCreativesError,
                native(assets = ASSETS.replace("native-vast.xml", "native-novideo.xml")) to AdError.NoCreativesError,
                native(assets = ASSETS.replace("native-vast.xml", "native-noimp.xml"), imptrackers = "[]") to AdError.NoImpressionTrackersError,
                native(link = "") to AdError.NoClickTrackingError,
            )
        cases.forEach { (markup, error) ->
            events.clear()
            // Each case loads on a new ad instance after events has been cleared.
            load(markup)
            idleUntil { events.any { it.startsWith("failed") } }
            // The markup is the assertion message, so a failure names its case. Only the last
            // event is compared, which comes after any metadata line.
            assertEquals(markup, "failed ${error.code}", events.last())
        }
    }

    @Test
    fun loadTimesOutAndASecondLoadIsRefused() {
        // This loopback socket is bound with a backlog of 1 but never accepts, so the VAST fetch
        // pointed at it gets no answer.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val ad = load(native(assets = ASSETS.replace("{{server}}/files/native-vast.xml", "http://${silent.inetAddress.hostAddress}:${silent.localPort}/vast")))
            idle()
            // Advancing the main looper by 31 seconds of simulated time lets the load timeout fire
            // while the VAST fetch still hangs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            // A second load on the same instance must add no event, so events holds only the first
            // load's metadata line and its timeout failure.
            ad.load(bid(native()))
            idle()
            assertEquals(listOf("metadata https://example.com/landing", "failed ${AdError.LoadTimeout.code}"), events)
        }
    }

    private fun load(markup: String): AdnNativeAd =
        AdnSdk.getNativeAdInstance(activity, listener).apply { load(bid(markup)) }

    private fun bid(markup: String): AdnAdRequest {
        // Placeholders are filled before wrapping. JsonPrimitive's text form is a quoted, escaped
        // JSON string, so the markup sits in the response as the adm value.
        val adm = JsonPrimitive(markup.replace("{{server}}", server.url))
        return AdnAdRequest.bidRequest(null, """{"seatbid":[{"bid":[{"id":"b1","price":1.5,"crid":"c1","adm":$adm}]}]}""")
    }

    /**
     * Advances the main looper clock by 300 ms and runs whatever falls due, without waiting in
     * real time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /**
     * Polls for up to 10 s of real time. Each round runs due main-looper tasks, then sleeps 20 ms
     * so background network work can finish. On timeout it returns silently and leaves the
     * following assertions to fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val MAIN_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
        const val ASSETS =
            """[{"id":1,"title":{"text":"Play now"}},{"id":2,"img":{"url":"{{server}}/files/native-image.png"}},""" +
                """{"id":3,"video":{"vasttag":"{{server}}/files/native-vast.xml"}}]"""
        const val VAST =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/native/vast-imp</Impression><Creatives><Creative id="v1">""" +
                """<Linear><Duration>00:00:10</Duration><TrackingEvents><Tracking event="start">{{server}}/native/vast-start</Tracking>""" +
                """<Tracking event="firstQuartile">{{server}}/native/vast-quartile</Tracking></TrackingEvents>""" +
                """<VideoClicks><ClickTracking>{{server}}/native/vast-click</ClickTracking></VideoClicks>""" +
                """<MediaFiles><MediaFile type="video/mp4">{{server}}/files/native-video.mp4</MediaFile></MediaFiles></Linear>""" +
                """</Creative></Creatives></InLine></Ad></VAST>"""

        /**
         * link ends in a comma because it is spliced in before "clicktrackers". With link = "",
         * the link object has click trackers but no url.
         */
        fun native(
            assets: String = ASSETS,
            link: String = """"url":"https://example.com/landing",""",
            imptrackers: String = """["{{server}}/native/imp"]""",
        ) = """{"native":{"assets":$assets,"link":{$link"clicktrackers":["{{server}}/native/click"]},"imptrackers":$imptrackers}}"""
    }
}
