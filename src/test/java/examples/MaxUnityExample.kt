/*
 * Drives the MAX Unity bridge under Robolectric the way a Unity host would. It gives UnityPlayer
 * an activity, starts the MAX plugin and asks AHMaxUnityPlugin to watch one unit per format. It
 * then reaches by reflection into MaxUnityPlugin's static ad manager to fire each ad's listener
 * callbacks by hand. The order matters: the activity and SDK exist before any watch call, and the
 * MREC is unwatched before its callbacks fire. Last, it prints the events the manager queued for
 * Unity and what DashboardData holds for each AdFormat.
 */
package examples

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.mediation.unity.MaxUnityPlugin
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import com.mibefen.unity.mediation.max.AHMaxUnityPlugin
import com.mibefen.unity.mediation.utils.ReflectionUtils
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import p.haeg.ad.DashboardData

/**
 * Plays the Unity host for the MAX Unity bridge: watches one ad of each format, plays the MAX SDK
 * showing each (the MREC after it was unwatched), and prints what happened.
 * Run: mvn -B test -Dtest=MaxUnityExample
 */
@RunWith(RobolectricTestRunner::class)
class MaxUnityExample {

    @Test
    fun watchOneAdOfEachFormat() {
        // Sends Android Log output to stdout, so the bridge's own logs appear next to the printed
        // summary.
        ShadowLog.stream = System.out
        // setup() takes the activity through create, start and resume before any plugin call sees
        // it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MaxUnityPlugin.initializeSdk()
        AHUnityMediators.isPublisherRunOnDebug = true

        val plugin = AHMaxUnityPlugin()
        plugin.watchBanner("banner-unit", "BottomCenter")
        plugin.watchMRec("mrec-unit", "Centered")
        plugin.watchInterstitial("interstitial-unit")
        plugin.watchRewarded("rewarded-unit")

        // The MAX SDK loads and shows each ad, calling the listener that MibeFen handed out.
        val manager = ReflectionUtils.getStaticObject(MaxUnityPlugin::class.java, MaxUnityAdManager::class.java, "sAdManager")
        // Finds one ad object by unit id in the manager's map field named by map. T is not
        // reified, so the cast is unchecked, and a wrong type fails only where the result is first
        // used.
        fun <T> ad(map: String, id: String): T =
            @Suppress("UNCHECKED_CAST") (ReflectionUtils.getObjectUsingParameterName(manager, map, Map::class.java)[id] as T)
        // The MREC unit is unwatched with AdFormat.BANNER as its format, so its callbacks below
        // show what is left after unwatching.
        plugin.unwatch(AdFormat.BANNER, "mrec-unit")
        listOf("banner-unit", "mrec-unit").forEach {
            // Banner and MREC are both MaxAdView objects held in mAdViews, so one loop fires a
            // load and then a display for each.
            ad<MaxAdView>("mAdViews", it).listener.apply { onAdLoaded(MaxAd(it)); onAdDisplayed(MaxAd(it)) }
        }
        ad<MaxInterstitialAd>("mInterstitials", "interstitial-unit").listener.apply {
            onAdLoaded(MaxAd("interstitial-unit")); onAdDisplayed(MaxAd("interstitial-unit")); onAdHidden(MaxAd("interstitial-unit"))
        }
        // The rewarded ad gets no onAdLoaded, only a display and a reward of 10 "coins".
        ad<MaxRewardedAd>("mRewardedAds", "rewarded-unit").listener.apply {
            onAdDisplayed(MaxAd("rewarded-unit")); onUserRewarded(MaxAd("rewarded-unit"), MaxReward("coins", 10))
        }

        println("MAX Unity ad manager sent to Unity:")
        manager.events.forEach { println("  $it") }
        println("MibeFen recorded:")
        // Prints one row for every AdFormat entry, not just the four watched, reading each of
        // DashboardData's four tables by that format.
        AdFormat.entries.forEach {
            println("  $it: init=${DashboardData.initStatuses[it]}, impression=${DashboardData.impressionStatuses[it]}, " +
                "time limit=${DashboardData.timeLimitStatuses[it]}, mediation=${DashboardData.mediationNames[it]}")
        }
    }
}
