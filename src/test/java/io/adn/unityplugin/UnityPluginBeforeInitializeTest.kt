/*
 * Checks that, without SDK initialization, asking UnityPluginManager to load an interstitial and a
 * rewarded ad logs two errors under the AdnSdk tag and leaves neither ad ready.
 */
package io.adn.unityplugin

import android.app.Activity
import android.util.Log
import com.unity3d.player.UnityPlayer
import io.adn.unityplugin.internal.UnityPluginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Runs in the sandbox where AdnSdk was never initialized (see FullscreenAdBeforeInitializeTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adserver"])
class UnityPluginBeforeInitializeTest {
    @Test
    fun loadsBeforeInitializeOnlyLogAnError() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = UnityPluginManager()
        // Clears the logs written while the activity and manager were set up, so the count covers
        // only the two loads.
        ShadowLog.clear()

        manager.loadInterstitial()
        manager.loadRewardedAd()

        // Two error entries are expected, one count for the two load calls together.
        assertEquals(2, ShadowLog.getLogsForTag("AdnSdk").count { it.type == Log.ERROR })
        assertTrue(!manager.isInterstitialReady() && !manager.isRewardedAdReady())
    }
}
