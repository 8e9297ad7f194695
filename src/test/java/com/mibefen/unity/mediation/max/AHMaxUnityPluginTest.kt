/*
 * Tests AHMaxUnityPlugin against the MAX Unity plugin's ad manager. Each watch call should create
 * or reuse the ad in the manager's private maps, give it a listener that forwards callbacks to the
 * manager, and record init, impression, time-limit and mediation status in DashboardData. setUp
 * builds a fresh activity, initializes MAX again, drops the helper's cached manager and clears the
 * shared DashboardData maps. The manager's fields are read by name through ReflectionUtils.
 */
package com.mibefen.unity.mediation.max

import android.app.Activity
import android.graphics.Point
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.mediation.unity.MaxUnityPlugin
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.utils.ReflectionUtils
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import p.haeg.ad.AdStatus
import p.haeg.ad.DashboardData
import p.haeg.ad.SdkSettings

@RunWith(RobolectricTestRunner::class)
class AHMaxUnityPluginTest {

    private val plugin = AHMaxUnityPlugin()
    /**
     * Set in setUp from the static sAdManager once initializeSdk has run; the maps checked by each
     * test belong to this instance.
     */
    private lateinit var manager: MaxUnityAdManager

    @Before
    fun setUp() {
        // As Unity has it: the activity running, and the MAX Unity plugin initialized.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MaxUnityPlugin.initializeSdk()
        // A new plugin ad manager each test: the helper's cached one is dropped.
        AHMaxUnityHelper::class.java.getDeclaredField("adManager").apply { isAccessible = true }
            .set(AHMaxUnityHelper.getInstance(), null)
        manager = ReflectionUtils.getStaticObject(MaxUnityPlugin::class.java, MaxUnityAdManager::class.java, "sAdManager")
        listOf(DashboardData.initStatuses, DashboardData.impressionStatuses, DashboardData.timeLimitStatuses,
            DashboardData.mediationNames).forEach { it.clear() }
    }

    /**
     * Reads a field of the manager by name as a Map; for example, map("mInterstitials")["inter"]
     * is the ad created for ad unit "inter".
     */
    private fun map(name: String): Map<*, *> =
        ReflectionUtils.getObjectUsingParameterName(manager, name, Map::class.java)

    @Test
    fun watchInterstitialCreatesTheAdWithAListenerThatReachesTheManager() {
        plugin.watchInterstitial("inter")

        val ad = map("mInterstitials")["inter"] as MaxInterstitialAd
        // The ad's listener is a wrapper rather than the manager, yet its callbacks still reach
        // the manager's events list.
        assertNotSame(manager, ad.listener)
        ad.listener.onAdDisplayed(MaxAd("inter"))
        assertEquals(listOf("OnAdDisplayedEvent inter"), manager.events)
        // One displayed callback fills all four dashboard maps for the format; with default
        // SdkSettings the time limit reads as disabled.
        assertEquals(AdStatus.INITIALIZED, DashboardData.initStatuses[AdFormat.INTERSTITIAL])
        assertEquals(AdStatus.IMPRESSION_RECEIVED, DashboardData.impressionStatuses[AdFormat.INTERSTITIAL])
        assertEquals(AdStatus.TIME_LIMIT_DISABLED, DashboardData.timeLimitStatuses[AdFormat.INTERSTITIAL])
        assertEquals(setOf("AppLovin MAX"), DashboardData.mediationNames[AdFormat.INTERSTITIAL])

        // Watching the same ad unit again keeps the existing ad instead of replacing it.
        plugin.watchInterstitial("inter")
        assertSame(ad, map("mInterstitials")["inter"])
    }

    @Test
    fun watchRewardedCreatesTheAdWithAListenerThatReachesTheManager() {
        plugin.watchRewarded("rewarded")

        val ad = map("mRewardedAds")["rewarded"] as MaxRewardedAd
        ad.listener.onUserRewarded(MaxAd("rewarded"), MaxReward("coins", 5))
        assertEquals(listOf("OnRewardedAdReceivedRewardEvent rewarded"), manager.events)
        assertEquals(AdStatus.INITIALIZED, DashboardData.initStatuses[AdFormat.REWARDED])

        // A time limit enabled at show is recorded as applied.
        SdkSettings.timeLimits = SdkSettings.TimeLimits(rewardedEnabled = true)
        ad.listener.onAdDisplayed(MaxAd("rewarded"))
        // SdkSettings is shared by later tests, so it is reset right after the callback; the
        // status was already recorded at display time.
        SdkSettings.timeLimits = SdkSettings.TimeLimits()
        assertEquals(AdStatus.TIME_LIMIT_APPLIED, DashboardData.timeLimitStatuses[AdFormat.REWARDED])
    }

    @Test
    fun watchBannerCreatesAPhoneBannerAtTheNamedPosition() {
        plugin.watchBanner("banner", "TopLeft")

        val view = map("mAdViews")["banner"] as MaxAdView
        assertEquals(MaxAdFormat.BANNER, view.adFormat)
        // The Unity-style name TopLeft is stored in the manager as top_left, with a zero offset.
        assertEquals("top_left", map("mAdViewPositions")["banner"])
        assertEquals(Point(0, 0), map("mAdViewOffsets")["banner"])
        view.listener.onAdExpanded(MaxAd("banner"))
        assertEquals(listOf("OnAdExpandedEvent banner"), manager.events)
        assertEquals(AdStatus.INITIALIZED, DashboardData.initStatuses[AdFormat.BANNER])
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun watchBannerOnATabletCreatesALeader() {
        plugin.watchBanner("tablet banner", 0f, 0f)

        assertEquals(MaxAdFormat.LEADER, (map("mAdViews")["tablet banner"] as MaxAdView).adFormat)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun watchMRecWithOffsetsPlacesItFromTheTopLeftInPixels() {
        plugin.watchMRec("mrec", 10.9f, 20f)

        assertEquals(MaxAdFormat.MREC, (map("mAdViews")["mrec"] as MaxAdView).adFormat)
        assertEquals("top_left", map("mAdViewPositions")["mrec"])
        assertEquals(Point(20, 40), map("mAdViewOffsets")["mrec"])
    }

    @Test
    fun unwatchStopsRecordingButKeepsPassingCallbacksOn() {
        plugin.watchInterstitial("stopped")
        val ad = map("mInterstitials")["stopped"] as MaxInterstitialAd

        // unwatch only stops the dashboard recording for this ad unit; the wrapper stays on the ad
        // and keeps forwarding callbacks.
        plugin.unwatch(AdFormat.INTERSTITIAL, "stopped")
        ad.listener.onAdDisplayed(MaxAd("stopped"))

        assertEquals(listOf("OnAdDisplayedEvent stopped"), manager.events)
        assertNull(DashboardData.impressionStatuses[AdFormat.INTERSTITIAL])
        assertSame(ad, map("mInterstitials")["stopped"])
    }

    @Test
    fun withoutMaxEachCallDoesNothing() {
        // With the static sAdManager nulled, every call, including unwatch for each AdFormat, must
        // return without throwing or recording anything.
        MaxUnityPlugin::class.java.getDeclaredField("sAdManager").apply { isAccessible = true }.set(null, null)

        plugin.watchInterstitial("absent")
        plugin.watchRewarded("absent")
        plugin.watchBanner("absent", "TopLeft")
        plugin.watchMRec("absent", "Centered")
        AdFormat.entries.forEach { plugin.unwatch(it, "absent") }

        assertTrue(DashboardData.initStatuses.isEmpty())
        // manager still holds the instance taken in setUp, so its empty map shows the plugin added
        // no ad to it.
        assertTrue(map("mInterstitials").isEmpty())
    }
}
