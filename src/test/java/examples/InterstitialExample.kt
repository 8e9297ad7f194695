/*
 * Loads and shows an interstitial through AdnSdk under Robolectric, using an end card drawn by the
 * test and a VAST document served by the local ad server. After the load, every video is given a
 * 15 s length and the ad activity is built from the intent the host started. The main looper is
 * then advanced past the skip countdown, the skip zone is tapped, and the run waits for the end
 * card image and its close countdown. The ad screen is saved as a PNG, the same click zone is
 * tapped to close it, and the number of impression requests the server got is printed.
 */
package examples

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnSdk
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The interstitial example: a host app under Robolectric loads an interstitial from the ad server
 * stand-in through AdnSdk (a VAST ad: a video, then an end card), shows it, skips the video and
 * saves a picture of the ad's screen to target/interstitial.png.
 * Run: mvn -B test -Dtest=InterstitialExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InterstitialExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("initialize: ${AdnSdkHost.initialize(app)}")
        val files = AdnSdkHost.adFiles
        // The end card is written as a PNG file so the server can return it for the StaticResource
        // URL in the VAST document.
        files.resolve("example-end-card.png").outputStream().use { endCard().compress(Bitmap.CompressFormat.PNG, 100, it) }
        files.resolve("example-video.mp4").writeBytes(ByteArray(256))
        files.resolve("example-interstitial.xml").writeText(VAST)
        // The {{server}} placeholders in VAST point the impression, the video and the end card at
        // this server.
        AdnSdkHost.server.serve("interstitial", files.resolve("example-interstitial.xml"), 2.0)

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each callback only prints, so the output shows the order in which events arrive.
        val ad = AdnSdk.getInterstitialAdInstance(host, object : AdnFullscreenAdListener {
            override fun onAdLoaded(adInfo: AdnAdInfo) = println("loaded: $adInfo")
            override fun onAdLoadFailed(error: AdnAdError) = println("load failed: $error")
            override fun onAdShown(adInfo: AdnAdInfo?) = println("shown")
            override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) = println("show failed: $error")
            override fun onAdClosed(adInfo: AdnAdInfo?) = println("closed")
            override fun onAdImpression(adInfo: AdnAdInfo?) = println("impression")
            override fun onAdClicked(adInfo: AdnAdInfo?) = println("clicked")
        })
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.INTERSTITIAL))
        // show is only called once isReady returns true.
        idleMainUntil { ad.isReady() }
        println("ready: ${ad.isReady()}")

        // The host's player plays any video for 15 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(15_000, 0) }
        ad.show()
        // This waits until show has started the ad activity from the host.
        idleMainUntil { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(CompositeAdActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The skip button shows after the default 5 s; skipping the video shows the end card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        screen.findViewById<View>(R.id.adn__countdownClickZone).performClick()
        // One more second lets the switch from the video to the end card run before the image is
        // looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val content = screen.findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout)
        // The end card counts as ready once the content layout's first child is an ImageView with
        // a drawable; as? keeps the wait going while that child is another view or absent.
        idleMainUntil { (content.getChildAt(0) as? ImageView)?.drawable != null }
        // The close button of the end card shows after the default 5 s too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val root = screen.window.decorView
        // Under native graphics, root.draw fills a bitmap of the decor view's size with real
        // pixels.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val out = File("target/interstitial.png")
        out.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture of the ad's screen: ${out.absolutePath} (${root.width}x${root.height})")
        // Only requests for /example-imp, the Impression URL in the VAST document, are counted.
        println("impression trackers hit on the stand-in: ${AdnSdkHost.server.requests().count { it.path == "/example-imp" }}")

        // The same countdownClickZone id now sits on the end card's close button, so this tap
        // closes the ad.
        screen.findViewById<View>(R.id.adn__countdownClickZone).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("screen finishing: ${screen.isFinishing}")
    }

    /**
     * The advertiser's end card, drawn here.
     */
    private fun endCard(): Bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).apply {
        val canvas = Canvas(this)
        canvas.drawColor(Color.rgb(30, 90, 200))
        val paint = Paint().apply { color = Color.WHITE; textSize = 40f; textAlign = Paint.Align.CENTER; isAntiAlias = true }
        // On the 320 by 480 bitmap, x 160 is the horizontal middle for centered text, with
        // baselines at 220 and 280.
        canvas.drawText("Example game", 160f, 220f, paint)
        canvas.drawText("Play now", 160f, 280f, paint)
    }

    private companion object {
        /**
         * There are two creatives: a 15 s linear video with a click-through, then a companion end
         * card that uses the PNG written in run.
         */
        const val VAST =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/example-imp</Impression><Creatives>""" +
                """<Creative><Linear><Duration>00:00:15</Duration><VideoClicks><ClickThrough>https://example.com/game</ClickThrough></VideoClicks>""" +
                """<MediaFiles><MediaFile type="video/mp4">{{server}}/files/example-video.mp4</MediaFile></MediaFiles></Linear></Creative>""" +
                """<Creative><CompanionAds><Companion>""" +
                """<StaticResource creativeType="image/png">{{server}}/files/example-end-card.png</StaticResource>""" +
                """<CompanionClickThrough>https://example.com/game</CompanionClickThrough>""" +
                """</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
    }
}
