package io.adn.sdk

import android.app.Activity
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import java.util.Base64

/**
 * Ads fetched from the ad server stand-in through AdnSdk, as an app does.
 */
@RunWith(RobolectricTestRunner::class)
class AdnSdkAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = AdnSdkHost.server
    private val events = mutableListOf<String>()
    private var error: AdnAdError? = null
    private val nativeListener = object : AdnNativeAdListener {
        override fun onAdMetadataLoaded(adInfo: AdnAdInfo) { events += "metadata ${adInfo.price}" }
        override fun onAdLoaded(adInfo: AdnAdInfo) { events += "loaded ${adInfo.creativeId}" }
        override fun onAdLoadFailed(error: AdnAdError) { this@AdnSdkAdsTest.error = error }
        override fun onAdImpression(adInfo: AdnAdInfo?) { events += "impression" }
        override fun onAdClicked(adInfo: AdnAdInfo?) { events += "clicked" }
    }

    @Test
    fun nativeAdIsFetchedFromTheServerAndLoads() {
        AdnSdkHost.initialize(RuntimeEnvironment.getApplication())
        AdnSdkHost.adFiles.resolve("image.png").writeBytes(Base64.getDecoder().decode(PNG))
        AdnSdkHost.adFiles.resolve("native-ad.json").writeText(NATIVE)
        server.serve("native", AdnSdkHost.adFiles.resolve("native-ad.json"), 2.5)

        val ad = AdnSdk.getNativeAdInstance(activity, nativeListener)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.NATIVE))
        assertTrue(idleMainUntil { ad.isReady() || error != null })

        assertEquals(listOf("metadata 2.5", "loaded native-ad"), events)
        assertEquals("Play now", ad.renderingInfo()!!.getTitle(1))
        val bidRequest = JSONObject(server.requests().last { it.path == "/bid" }.body)
        assertTrue(bidRequest.getJSONArray("imp").getJSONObject(0).has("native"))
    }

    private val fullscreenListener = object : AdnFullscreenAdListener {
        override fun onAdLoaded(adInfo: AdnAdInfo) { events += "loaded ${adInfo.price}" }
        override fun onAdLoadFailed(error: AdnAdError) { this@AdnSdkAdsTest.error = error }
        override fun onAdShown(adInfo: AdnAdInfo?) { events += "shown" }
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) { events += "show failed" }
        override fun onAdClosed(adInfo: AdnAdInfo?) { events += "closed" }
        override fun onAdImpression(adInfo: AdnAdInfo?) { events += "impression" }
        override fun onAdClicked(adInfo: AdnAdInfo?) { events += "clicked" }
    }

    @Test
    fun interstitialAdIsFetchedLoadsAndShowsItsScreen() {
        AdnSdkHost.initialize(RuntimeEnvironment.getApplication())
        AdnSdkHost.adFiles.resolve("image.png").writeBytes(Base64.getDecoder().decode(PNG))
        AdnSdkHost.adFiles.resolve("end-card.xml").writeText(END_CARD)
        server.serve("interstitial", AdnSdkHost.adFiles.resolve("end-card.xml"), 3.0)

        val ad = AdnSdk.getInterstitialAdInstance(activity, fullscreenListener)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.INTERSTITIAL))
        assertTrue(idleMainUntil { ad.isReady() || error != null })
        assertEquals(listOf("loaded 3.0"), events)

        ad.show()
        assertTrue(idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CompositeAdActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(CompositeAdActivity::class.java, intent).setup()
        assertTrue(idleMainUntil { "impression" in events })
        assertEquals(listOf("loaded 3.0", "shown", "impression"), events)
        assertTrue(server.awaitRequest("/vast-imp") != null)
    }

    @Test
    fun noBidFailsTheLoad() {
        AdnSdkHost.initialize(RuntimeEnvironment.getApplication())
        server.stopServing("rewarded")
        val ad = AdnSdk.getRewardedAdInstance(activity, fullscreenListener)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
        assertTrue(idleMainUntil { error != null })
        assertEquals(AdError.EmptyResponse.code, error!!.errorCode)
        assertEquals(0, events.size)
    }

    private companion object {
        const val END_CARD =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/vast-imp</Impression><Creatives>""" +
                """<Creative id="end-card"><CompanionAds><Companion>""" +
                """<StaticResource creativeType="image/png">{{server}}/files/image.png</StaticResource>""" +
                """<CompanionClickThrough>https://example.com/landing</CompanionClickThrough>""" +
                """</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val NATIVE =
            """{"native":{"assets":[{"id":1,"title":{"text":"Play now"}},{"id":2,"img":{"url":"{{server}}/files/image.png"}}],""" +
                """"link":{"url":"https://example.com/landing","clicktrackers":["{{server}}/click"]},"imptrackers":["{{server}}/imp"]}}"""
    }
}
