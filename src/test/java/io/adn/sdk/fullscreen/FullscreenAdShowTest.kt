package io.adn.sdk.fullscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import io.adn.sdk.idleMainUntil
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdEvent
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Showing a loaded fullscreen ad: its view model on CompositeAdActivity, scene after scene.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdShowTest {
    @get:Rule
    val files = TemporaryFolder()
    private lateinit var kit: FullscreenKit
    private lateinit var host: Activity
    private val events = mutableListOf<CompositeFullscreenAdEvent>()

    @Before
    fun setUp() {
        kit = FullscreenKit(files.root)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = kit.close()

    private fun load(adm: String, vararg closeDelays: Int): FullscreenAdEntity = runBlocking {
        kit.requestFullscreenAdUseCase()(AdnAdPlacement.INTERSTITIAL, AdnAdRequest.bidRequest("p", kit.bidPayload(adm, *closeDelays)))
    }.getOrThrow()

    /**
     * Loads the scenes into their views (onLoading runs meanwhile), then opens the ad's screen.
     */
    private fun show(ad: FullscreenAdEntity, onLoading: () -> Unit = {}): CompositeAdActivity {
        val viewModel = kit.viewModel(host, ad)
        var loaded: Result<Unit, String>? = null
        MainScope().launch { loaded = viewModel.load(host) }
        onLoading()
        assertTrue(idleMainUntil { loaded != null })
        assertTrue(viewModel.canShow())
        MainScope().launch { CompositeAdActivity.showAd(host, viewModel) { events += it } }
        idle()
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(CompositeAdActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun registerVideo(ad: FullscreenAdEntity) {
        val file = runBlocking { kit.sceneLoader.getFile("${kit.server.url}/files/video.mp4", FileContentType.Video) }.getOrThrow().file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(10_000, 0))
    }

    private fun CompositeAdActivity.scene(): View = findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout).getChildAt(0)

    private fun CompositeAdActivity.dismissZone(): View =
        findViewById<View>(R.id.adn__compositeAdCloseButton).findViewById(R.id.adn__countdownClickZone)

    @Test
    fun vastAdShowsItsVideoThenItsEndCardWithSkipAndCloseAfterTheirDelays() {
        val ad = load(kit.vast(), 2, 3)
        registerVideo(ad)
        val screen = show(ad)

        assertTrue(screen.scene() is LinearRendererImpl)
        assertEquals(listOf(CompositeFullscreenAdEvent.Impression), events)
        assertNotNull(kit.server.awaitRequest("/track/impression"))
        assertFalse(screen.dismissZone().isClickable)
        idle(1_900)
        assertFalse(screen.dismissZone().isClickable)
        idle(100)
        assertTrue(screen.dismissZone().isClickable)

        screen.dismissZone().performClick()
        idle()
        assertTrue(screen.scene() is AdImageView)
        assertFalse(screen.dismissZone().isClickable)

        screen.scene().performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).nextStartedActivity.action)
        assertNotNull(kit.server.awaitRequest("/track/endcard-click"))
        idle(3_000)
        assertTrue(screen.dismissZone().isClickable)
        screen.dismissZone().performClick()
        idle()

        assertTrue(screen.isFinishing)
        assertEquals(CompositeFullscreenAdEvent.Dismiss, events.last())
        assertEquals(1, events.count { it is CompositeFullscreenAdEvent.ClickThrough })
    }

    @Test
    fun videoScenePlaysItsCachedFileAndReportsProgressUntilItEnds() {
        val ad = load(kit.vast(), 30, 0)
        registerVideo(ad)
        val screen = show(ad)

        idle(3_000)
        assertNotNull(kit.server.awaitRequest("/track/start"))
        assertNotNull(kit.server.awaitRequest("/track/firstQuartile"))
        screen.scene().performClick()
        idle()
        assertEquals(Uri.parse(FullscreenKit.LANDING), shadowOf(host).nextStartedActivity.data)
        assertNotNull(kit.server.awaitRequest("/track/click"))

        idle(7_500)
        assertNotNull(kit.server.awaitRequest("/track/complete"))
        assertTrue(screen.scene() is AdImageView)
        assertTrue(events.any { it is CompositeFullscreenAdEvent.AdTransition })
        // Closed, so that no screen of this ad stays open for the next test.
        screen.dismissZone().performClick()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun htmlSceneReportsMraidOpenAsAClickAndMraidCloseAsItsEnd() {
        val ad = load("<html><script src=\"mraid.js\"></script>Play</html>", 0)
        lateinit var webView: WebView
        val screen = show(ad) {
            idle()
            webView = (kit.sceneViewModels.single().adView() as ViewGroup).getChildAt(0) as WebView
            shadowOf(webView).webViewClient.onPageFinished(webView, "https://appassets.androidplatform.net")
        }
        assertEquals(listOf(CompositeFullscreenAdEvent.Impression), events)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("mraid.js"))

        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mraid://open?url=https%3A%2F%2Fadvertiser.example")))
        idle()
        assertTrue(events.last() is CompositeFullscreenAdEvent.ClickThrough)
        client.shouldOverrideUrlLoading(webView, request("mraid://close"))
        idle()
        assertEquals(CompositeFullscreenAdEvent.Dismiss, events.last())
        assertTrue(screen.isFinishing)
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
