package io.adn.sdk.fullscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.sdk.webRequest
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnSdk
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Showing loaded fullscreen ads: scene after scene on CompositeAdActivity.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdShowTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = FullscreenKit.Events()
    private lateinit var screenController: ActivityController<CompositeAdActivity>

    @Before
    fun setUp() = FullscreenKit.start()

    @After
    fun tearDown() = FullscreenKit.stop()

    /**
     * Advances the main looper's clock by millis and runs what falls due. With 0 it runs only what
     * is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * awaitRequest gives null when the path was never requested.
     */
    private fun hit(path: String) = FullscreenKit.server.awaitRequest(path) != null

    private fun hits(path: String) = FullscreenKit.server.requests().count { it.path == path }

    /**
     * Loads the bid (VAST unless [adm] is given) with these close delays by scene, shows it and
     * opens its screen.
     */
    private fun showAd(ad: AdnFullscreenAd, vararg closeDelays: Int, adm: String = FullscreenKit.vast()): CompositeAdActivity {
        // The close delays go into the bid in scene order, in seconds.
        ad.load(AdnAdRequest.bidRequest("p", FullscreenKit.bidPayload(adm, *closeDelays)))
        assertTrue(idleMainUntil { ad.isReady() })
        FullscreenKit.registerVideo()
        ad.show()
        // Peek leaves the intent in place for nextStartedActivity below.
        assertTrue(idleMainUntil { shadowOf(host).peekNextStartedActivity() != null })
        val intent = shadowOf(host).nextStartedActivity
        // Robolectric does not launch started activities, so the screen is built by hand from the
        // intent that show started.
        screenController = Robolectric.buildActivity(CompositeAdActivity::class.java, intent).setup()
        return screenController.get().also { idle() }
    }

    /**
     * The current scene is the first child of the content layout.
     */
    private fun CompositeAdActivity.scene(): View = findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout).getChildAt(0)

    private fun CompositeAdActivity.dismissZone(): View =
        findViewById<View>(R.id.adn__compositeAdCloseButton).findViewById(R.id.adn__countdownClickZone)

    @Test
    fun rewardedAdShowsItsVideoThenItsEndCardWithSkipAndCloseAfterTheirDelays() {
        val ad = AdnSdk.getRewardedAdInstance(host, events)
        // The close delay is 2 s on the video and 3 s on the end card.
        val screen = showAd(ad, 2, 3)

        assertTrue(screen.scene() is LinearRendererImpl)
        assertEquals(listOf("loaded", "shown", "impression"), events.calls)
        assertTrue(hit("/track/impression"))
        assertFalse(screen.dismissZone().isClickable)
        // At 1,900 ms the video's 2 s delay is still running. 100 ms later it ends exactly.
        idle(1_900)
        assertFalse(screen.dismissZone().isClickable)
        idle(100)
        assertTrue(screen.dismissZone().isClickable)

        // The skip goes through the video scene, which hits its skip tracker.
        screen.dismissZone().performClick()
        idle()
        assertTrue(screen.scene() is AdImageView)
        assertTrue(hit("/track/skip"))
        // The end card image loads asynchronously, and its view tracker is checked only after it
        // is drawn.
        assertTrue(idleMainUntil { (screen.scene() as AdImageView).drawable != null })
        assertTrue(hit("/track/endcard-view"))
        // The end card's own 3 s delay starts again from zero.
        assertFalse(screen.dismissZone().isClickable)

        screen.scene().performClick()
        idle()
        assertEquals(Uri.parse(FullscreenKit.END_CARD_LANDING), shadowOf(host).nextStartedActivity.data)
        assertTrue(hit("/track/endcard-click"))
        // This lets the end card's 3 s close delay run out.
        idle(3_000)
        // Skipped at 2 s: the skip is hit once and the first quartile (2.5 s) never.
        assertEquals(listOf(1, 0), listOf(hits("/track/skip"), hits("/track/firstQuartile")))
        assertTrue(screen.dismissZone().isClickable)
        screen.dismissZone().performClick()
        idle()

        // Closing the last scene is where a rewarded ad's user gets the reward.
        assertTrue(screen.isFinishing)
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "closed"), events.calls)
        // A shown ad is used up, so it is no longer ready after closing.
        assertFalse(ad.isReady())
    }

    @Test
    fun videoScenePlaysItsCachedFileWithItsIconAndReportsProgressUntilItEnds() {
        // The 30 s close delay keeps the dismiss zone off for the whole video. The end card gets
        // 0.
        val screen = showAd(AdnSdk.getInterstitialAdInstance(host, events), 30, 0)
        // The icon is the video scene's second child.
        val icon = (screen.scene() as ViewGroup).getChildAt(1) as ImageView
        assertTrue(icon.drawable != null)
        assertTrue(hit("/track/icon-view"))
        icon.performClick()
        assertEquals(Uri.parse(FullscreenKit.ICON_LANDING), shadowOf(host).nextStartedActivity.data)
        assertTrue(hit("/track/icon-click"))

        // 3 s passes the first quartile at 2.5 s.
        idle(3_000)
        assertTrue(hit("/track/start"))
        assertTrue(hit("/track/firstQuartile"))
        screen.scene().performClick()
        idle()
        // Peek checks the action without taking the intent off the queue. The next line takes it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).peekNextStartedActivity().action)
        assertEquals(Uri.parse(FullscreenKit.LANDING), shadowOf(host).nextStartedActivity.data)
        assertTrue(hit("/track/click"))

        // 3,000 + 7,500 = 10,500 ms, past the end of the video: a first quartile at 2.5 s makes it
        // 10 s long.
        idle(7_500)
        assertTrue(hit("/track/complete"))
        assertTrue(screen.scene() is AdImageView)
        // The end card's delay is 0, so it can be closed at once.
        assertTrue(screen.dismissZone().isClickable)
        // Closed, so that no show of this test is left forwarding the screen's events.
        screen.dismissZone().performClick()
        idle()
    }

    @Test
    fun videoStartsSilentWhenThePublisherMutedAds() {
        // Muting is process-wide, so finally restores it for the other tests.
        AdnSdk.setAdsMuted(true)
        val ad = AdnSdk.getInterstitialAdInstance(host, events)
        try {
            showAd(ad, 30, 0)
            idle(500)
            assertTrue(hit("/track/mute"))
        } finally {
            AdnSdk.setAdsMuted(false)
            // Ends the show, so that it forwards no later test's screen events.
            ad.destroy()
        }
    }

    @Test
    fun showWhoseFirstSceneCannotLoadFailsAndTheAdStaysReady() {
        val video = AdnSdkHost.adFiles.resolve("fs-gone.mp4").apply { writeBytes(ByteArray(16)) }
        val url = "${FullscreenKit.server.url}/files/fs-gone.mp4"
        val ad = AdnSdk.getInterstitialAdInstance(host, events)
        ad.load(AdnAdRequest.bidRequest("p", FullscreenKit.bidPayload(FullscreenKit.vast(url))))
        assertTrue(idleMainUntil { ad.isReady() })
        // The video leaves the cache and the server.
        runBlocking { sdkComponents().adSceneLoader.getFile(url, FileContentType.Video) }.getOrThrow().file.delete()
        video.delete()

        ad.show()
        assertTrue(idleMainUntil { "show failed" in events.calls })
        assertEquals(listOf("loaded", "show failed"), events.calls)
        // A failed show does not use up the ad and opens no screen.
        assertTrue(ad.isReady())
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    @Config(shadows = [FullscreenKit.LoadingWebView::class])
    fun htmlSceneOpensTheUrlOfMraidOpenAndEndsOnMraidClose() {
        // A single 3 s close delay for the one HTML scene. The mraid.js tag marks it as MRAID.
        val screen = showAd(AdnSdk.getInterstitialAdInstance(host, events), 3, adm = "<html><script src=\"mraid.js\"></script>Play</html>")
        val webView = (screen.scene() as ViewGroup).getChildAt(0) as WebView
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("mraid.js"))
        assertEquals(listOf("loaded", "shown", "impression"), events.calls)
        assertFalse(screen.dismissZone().isClickable)

        val client = shadowOf(webView).webViewClient
        // True means the WebView did not navigate. The ad opened the decoded URL itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, webRequest("mraid://open?url=https%3A%2F%2Fadvertiser.example")))
        // 3 s ends the HTML scene's close delay.
        idle(3_000)
        assertEquals(Uri.parse("https://advertiser.example"), shadowOf(host).nextStartedActivity.data)
        assertTrue(screen.dismissZone().isClickable)
        client.shouldOverrideUrlLoading(webView, webRequest("mraid://close"))
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "closed"), events.calls)
    }

    @Test
    fun destroyWhileShownClosesTheScreenAndTheNextAdsEventsReachOnlyTheNextAd() {
        val ad = AdnSdk.getInterstitialAdInstance(host, events)
        val screen = showAd(ad, 0, 0)
        // Destroy while shown must also finish the screen.
        ad.destroy()
        idle()
        assertTrue(screen.isFinishing)

        val next = FullscreenKit.Events()
        val nextScreen = showAd(AdnSdk.getInterstitialAdInstance(host, next), 0, 0)
        // The first click closes the video scene and the second closes the end card, since both
        // delays are 0.
        repeat(2) { nextScreen.dismissZone().performClick(); idle() }
        assertEquals(listOf("loaded", "shown", "impression", "closed"), next.calls)
        // The first ad gets no events from the second ad's screen.
        assertEquals(listOf("loaded", "shown", "impression"), events.calls)
    }

    @Test
    fun screenRecreatedWithoutFinishForwardsEachClickOnce() {
        val ad = AdnSdk.getInterstitialAdInstance(host, events)
        showAd(ad, 30, 0)
        // Recreate rebuilds the activity without finishing it. Its click must still be forwarded
        // once, not once per instance.
        val screen = screenController.recreate().get()
        idle()
        screen.scene().performClick()
        idle()
        assertEquals(1, events.calls.count { it == "clicked" })
        // Ends the show, so that it forwards no later test's screen events.
        ad.destroy()
    }

    @Test
    fun destroyedHtmlSceneStopsCollectingItsControllerEvents() {
        // The scope is handed to the view model. Destroy must cancel it, or collection of its
        // controller events would go on.
        val scope = CoroutineScope(Dispatchers.Main)
        val scene = FullscreenAdScene.Html("<html></html>", null, emptyList(), null)
        FullscreenHtmlSceneViewModel(scene, null, sdkComponents().adSceneLoader, NoOpDiagnosticReporterImpl(), scope).apply {
            attach(host, object : CompositeAdCreativeInteractor {
                override fun onCreativeClose() = Unit
                override fun onCreativeClick(assetType: AssetType, url: String?) = Unit
            })
            destroy()
        }
        assertFalse(scope.isActive)
    }
}
