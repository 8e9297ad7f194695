/*
 * Loads interstitial and rewarded ads through AdnSdk. FullscreenKit.start() and stop() wrap each
 * test, and the outcome is read from a FullscreenKit.Events listener. A load either fetches a bid
 * from FullscreenKit.server or passes a ready bid payload built from a VAST string. This makes
 * each failure case reachable: a server that never answers, a bid that cannot be parsed and a
 * missing asset.
 */
package io.adn.sdk.fullscreen

import android.app.Activity
import android.os.Looper
import io.adn.sdk.idleMainUntil
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnSdk
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Loading interstitial and rewarded ads through AdnSdk.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdLoadTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = FullscreenKit.Events()

    @Before
    fun setUp() = FullscreenKit.start()

    @After
    fun tearDown() = FullscreenKit.stop()

    /**
     * Returns the ad so callers can check isReady. It waits for either outcome and fails the test
     * if neither comes within 5 seconds.
     */
    private fun load(ad: AdnFullscreenAd, request: AdnAdRequest): AdnFullscreenAd = ad.apply {
        load(request)
        assertTrue(idleMainUntil { events.loaded != null || events.error != null })
    }

    private fun bid(adm: String) = AdnAdRequest.bidRequest("p", FullscreenKit.bidPayload(adm))

    @Test
    fun rewardedBidFromTheServerLoadsAndIsReady() {
        // The stand-in bids only on requests for the rewarded placement.
        FullscreenKit.server.serve("rewarded", FullscreenKit.vastFile, 4.0)
        val ad = load(AdnSdk.getRewardedAdInstance(activity, events), AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))

        val info = events.loaded!!
        assertEquals(4.0, info.price, 0.0)
        assertEquals("fs-vast", info.creativeId)
        assertTrue(info.id!!.startsWith("bid-"))
        assertTrue(ad.isReady())
        // A second load while loaded is ignored.
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
        // There is nothing to wait for, so the looper runs 300 ms to let any extra callback
        // arrive.
        idleMainUntil(300) { false }
        assertEquals(listOf("loaded"), events.calls)
    }

    @Test
    fun loadThatTakesLongerThanTheTimeoutFailsWithLoadTimeout() {
        // Takes the connection for the video file and never answers.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val ad = AdnSdk.getInterstitialAdInstance(activity, events)
            ad.load(bid(FullscreenKit.vast("http://${silent.inetAddress.hostAddress}:${silent.localPort}/video.mp4")))
            // idleFor moves the looper clock ahead 30 seconds, so the load timeout fires without a
            // real 30 second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            assertEquals(AdError.LoadTimeout.code, events.error?.errorCode)
            assertFalse(ad.isReady())
        }
    }

    @Test
    fun bidThatCannotBeParsedFailsWithParseResponseError() {
        // The payload is not valid JSON, so parsing the bid fails.
        load(AdnSdk.getInterstitialAdInstance(activity, events), AdnAdRequest.bidRequest("p", "{not a bid"))
        assertEquals(AdError.ParseResponseError.code, events.error?.errorCode)
    }

    @Test
    fun creativeFileThatFailsToDownloadFailsWithAssetDownloadError() {
        // The end card is renamed to a file the server does not hold, so its download fails and
        // the ad never becomes ready.
        val ad = load(AdnSdk.getRewardedAdInstance(activity, events), bid(FullscreenKit.vast().replace("fs-endcard.png", "fs-missing.png")))
        assertEquals(AdError.AssetDownloadError.code, events.error?.errorCode)
        assertFalse(ad.isReady())
    }

    @Test
    fun destroyReleasesTheAdAndShowBeforeALoadDoesNothing() {
        val ad = AdnSdk.getInterstitialAdInstance(activity, events)
        // Show before any load starts nothing and fires no callback, which the checks at the end
        // confirm.
        ad.show()
        load(ad, bid(FullscreenKit.vast()))
        assertTrue(ad.isReady())

        // After destroy, neither show nor a new load fires a callback, so calls still holds only
        // the first "loaded".
        ad.destroy()
        assertFalse(ad.isReady())
        ad.show()
        ad.load(bid(FullscreenKit.vast()))
        idleMainUntil(300) { false }
        assertEquals(listOf("loaded"), events.calls)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
