/*
 * Drives AdnSdk from a host app under Robolectric against the local ad server and prints what each
 * step returns. run initializes the SDK and sets consent, mediation, test mode and publisher
 * signals. It then fetches and decodes a bid token, lists the install callbacks the server
 * received, and loads a page in the in-app browser. showNativeAd serves a native ad with an image
 * and a VAST video and lays it out in the host's own views. It then plays the video's part, taps
 * the call to action and prints the tracker requests the server recorded.
 */
package examples

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app example: a host app under Robolectric that uses the io.adn SDK through AdnSdk, with the
 * ad server and Play Store stand-ins. Run: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        AdnSdk.setVerbose(true)
        println("ad server stand-in: ${AdnSdkHost.server.url}")
        // AdnSdkHost.initialize is evaluated inside the string, so its result prints beside
        // isInitialized, which is read after it.
        println("initialize: ${AdnSdkHost.initialize(app)}, isInitialized: ${AdnSdk.isInitialized()}")
        println("version: ${AdnSdk.getVersion()}")

        AdnSdk.setHasUserConsent(true)
        AdnSdk.setDoNotSell(false)
        AdnSdk.setMediationType(AdnMediationType.LEVEL_PLAY)
        AdnSdk.setTestMode(true)
        AdnSdk.setAdsMuted(true)
        // Publisher signals are set twice, once as a JSON string and once as a map, using both
        // overloads.
        AdnSdk.setPublisherSignals("""{"level":12}""")
        AdnSdk.setPublisherSignals(mapOf("segment" to "collectors"))
        AdnSdk.setSdkParameter("diagnostic_sampling_percentage", 10)
        println("debug info: ${AdnSdk.logSdkDebugInfo()}")

        val token = CompletableFuture<String>()
        // The token arrives in a callback, so a CompletableFuture hands it to this thread; get
        // waits at most 10 s and otherwise throws TimeoutException.
        AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { token.complete(it) }
        val bidToken = token.get(10, TimeUnit.SECONDS)
        println("bid token: $bidToken")
        // The token is decoded as Base64 with NO_WRAP, and its bytes are printed as text.
        println("bid token data: ${String(Base64.decode(bidToken, Base64.NO_WRAP))}")

        // The server keeps every request it received; only those for /install are printed, with
        // their query strings.
        AdnSdkHost.server.requests().filter { it.path == "/install" }
            .forEach { println("attribution callback received by the stand-in: ${it.path}?${it.query}") }

        val browser = AdnSdk.createInAppBrowser(app)
        browser.setListener(object : AdnInAppBrowserListener {
            override fun onPageStarted(url: String) = println("browser page started: $url")
            override fun onPageFinished(url: String) = println("browser page finished: $url")
            override fun onPageError(url: String, error: AdnWebViewError) = println("browser error: $url ${error.message}")
        })
        browser.loadUrl("https://shop.example/offer")
        // The WebView's shadow reports the last URL passed to loadUrl; Robolectric fetches no
        // page, so this only shows that the load was requested.
        println("browser loaded: ${shadowOf(browser.getView() as android.webkit.WebView).lastLoadedUrl}")
        browser.release()
        // The condition is never true, so this runs the main looper for the full 200 ms after
        // release.
        idleMainUntil(200) { false }

        showNativeAd()
    }

    /**
     * A native ad fetched from the stand-in (a title, a call to action, an image and a VAST video),
     * shown in the host's own layout: the video plays, which reports the impression, and a tap on
     * the button opens the ad's link.
     */
    private fun showNativeAd() {
        val files = AdnSdkHost.adFiles
        files.resolve("example-image.png").writeBytes(Base64.decode(PNG, Base64.DEFAULT))
        files.resolve("example-video.mp4").writeBytes(ByteArray(1024))
        files.resolve("example-vast.xml").writeText(
            """<VAST version="3.0"><Ad><InLine><Impression>{{server}}/example/vast-impression</Impression><Creatives><Creative>""" +
                """<Linear><TrackingEvents><Tracking event="start">{{server}}/example/vast-start</Tracking></TrackingEvents>""" +
                """<VideoClicks><ClickTracking>{{server}}/example/vast-click</ClickTracking></VideoClicks><MediaFiles>""" +
                """<MediaFile type="video/mp4">{{server}}/files/example-video.mp4</MediaFile></MediaFiles></Linear>""" +
                """</Creative></Creatives></InLine></Ad></VAST>""",
        )
        // Asset ids 1 to 4 are the ids read below by getTitle(1), getData(2) and getImageUri(3);
        // asset 4 carries the VAST tag used by the media view.
        files.resolve("example-native.json").writeText(
            """{"native":{"assets":[{"id":1,"title":{"text":"Build your city"}},{"id":2,"data":{"value":"Install"}},""" +
                """{"id":3,"img":{"url":"{{server}}/files/example-image.png"}},""" +
                """{"id":4,"video":{"vasttag":"{{server}}/files/example-vast.xml"}}],""" +
                """"link":{"url":"https://store.example/city","clicktrackers":["{{server}}/example/click"]},""" +
                """"imptrackers":["{{server}}/example/impression"]}}""",
        )
        // Native requests are answered with this JSON, whose {{server}} placeholders point at this
        // server's files and tracker paths.
        AdnSdkHost.server.serve("native", files.resolve("example-native.json"), 1.2)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Either load callback sets this flag, so the wait below ends on success or on failure.
        var done = false
        val ad = AdnSdk.getNativeAdInstance(activity, object : AdnNativeAdListener {
            override fun onAdMetadataLoaded(adInfo: AdnAdInfo) = println("native ad metadata: $adInfo")
            override fun onAdLoaded(adInfo: AdnAdInfo) {
                done = true
                println("native ad loaded: $adInfo")
            }
            override fun onAdLoadFailed(error: AdnAdError) {
                done = true
                println("native ad failed: $error")
            }
            override fun onAdImpression(adInfo: AdnAdInfo?) = println("native ad impression")
            override fun onAdClicked(adInfo: AdnAdInfo?) = println("native ad clicked")
        })
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        idleMainUntil { done }
        // If renderingInfo is null, the example ends here without building any views.
        val renderer = ad.renderingInfo() ?: return
        println("native ad title: ${renderer.getTitle(1)}, action: ${renderer.getData(2)}, image: ${renderer.getImageUri(3)}")
        // The cast requires the media view for a video asset to be a VideoView; otherwise a
        // ClassCastException ends the run.
        val media = renderer.createMediaView(activity) as VideoView
        val install = Button(activity).apply { text = renderer.getData(2) }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(activity).apply { text = renderer.getTitle(1) })
            // The video takes the full width at a fixed height of 400 pixels.
            addView(media, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400))
            addView(install)
        })
        // The install button is handed over as the clickable view, which is why its click below
        // opens the ad's link.
        ad.prepareForInteraction { listOf(install) }
        // Robolectric plays no video, so the example plays the media player's part.
        shadowOf(media).onPreparedListener.onPrepared(MediaPlayer())
        // A 10 s duration and a seek to 2.5 s, each followed by 300 ms of looper time, let the SDK
        // see playback move forward.
        shadowOf(media).setDuration(10_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        media.seekTo(2_500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        install.performClick()
        // nextStartedActivity pops the intent the click started, and its data is the opened link;
        // if no activity was started, null is printed.
        println("link opened: ${shadowOf(activity).nextStartedActivity?.data}")
        // Tracker requests can finish after the click returns, so the run waits until the VAST
        // click tracker has reached the server.
        idleMainUntil { AdnSdkHost.server.requests().any { it.path == "/example/vast-click" } }
        AdnSdkHost.server.requests().filter { it.path.startsWith("/example/") }
            .forEach { println("tracker hit on the stand-in: ${it.path}") }
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
