package io.adn.unityplugin

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.unity3d.player.UnityPlayer
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.sdk.internal.di.modules.externalData
import io.adn.unityplugin.internal.UnityPluginManager
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import java.time.Duration
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityPluginManagerTest {
    private val events = mutableListOf<JSONObject>()
    private val manager = UnityPluginManager()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = AdnSdkHost.server

    private fun names() = events.map { it["name"] }

    private fun start() {
        UnityPlayer.currentActivity = activity
        AdnSdkHost.prepare(RuntimeEnvironment.getApplication())
        manager.initialize { events += JSONObject(it) }
        AdnSdkHost.settle()
    }

    private fun serve(kind: String, markup: String) {
        AdnSdkHost.adFiles.resolve("image.png").writeBytes(Base64.getDecoder().decode(PNG))
        AdnSdkHost.adFiles.resolve("unity-$kind.xml").writeText(markup)
        // Serving again under the same kind overwrites that kind's markup file, which the rewarded
        // test does to make a later load fail.
        server.serve(kind, AdnSdkHost.adFiles.resolve("unity-$kind.xml"), 4.0)
    }

    @Test
    fun initializeSendsItsEventAndStringSettingsReachTheSdkConverted() {
        start()
        assertEquals("OnSdkInitializedEvent", events.single()["name"])
        assertEquals(true, events.single()["isSuccessfullyInitialized"])

        // Settings arrive as strings and reach the SDK typed: "7" as Int 7, "1.5" as Float 1.5f
        // and "true" as Boolean true.
        manager.setPublisherSignal("level", "7")
        manager.setPublisherSignal("ratio", "1.5")
        manager.setPublisherSignal("vip", "true")
        manager.setSdkParameter("diagnostic_sampling_percentage", "0")
        assertEquals(7, externalData().publisherSignalsMap()!!["level"])
        assertEquals(1.5f, externalData().publisherSignalsMap()!!["ratio"])
        assertEquals(true, externalData().publisherSignalsMap()!!["vip"])
        // The SDK parameter shows up in the debug info JSON as the number 0, not the string "0".
        assertEquals(0, JSONObject(manager.logSdkDebugInfo())["diagnostic_sampling_percentage"])
    }

    @Test
    fun interstitialLoadsShowsAndSendsItsEvents() {
        start()
        serve("interstitial", END_CARD)
        manager.loadInterstitial()
        assertTrue(idleMainUntil { manager.isInterstitialReady() })
        val loaded = events.last()
        assertEquals("OnInterstitialLoadedEvent", loaded["name"])
        assertEquals("Fullscreen", loaded["adFormat"])
        assertEquals(4.0, loaded.getDouble("revenue"), 0.0)
        // The expected creative id matches the served file's name, unity-interstitial.
        assertEquals("unity-interstitial", loaded["creativeId"])

        manager.showInterstitial()
        // Showing starts an activity. The test builds CompositeAdActivity from the very intent the
        // manager started.
        assertTrue(idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val screen = Robolectric.buildActivity(CompositeAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(idleMainUntil { "OnInterstitialImpressionEvent" in names() })
        // Clicking the first child of the content layout counts as the ad click.
        screen.findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout).getChildAt(0).performClick()
        // Six seconds of looper time are given for the close button's countdown before its click
        // zone is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        screen.findViewById<View>(R.id.adn__compositeAdCloseButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
        assertTrue(idleMainUntil { "OnInterstitialHiddenEvent" in names() })

        // drop(1) skips the initialization event.
        assertEquals(
            listOf("OnInterstitialLoadedEvent", "OnInterstitialDisplayedEvent", "OnInterstitialImpressionEvent",
                "OnInterstitialClickedEvent", "OnInterstitialHiddenEvent"),
            names().drop(1),
        )
        // The hidden event carries rewardUser set to true.
        assertEquals(true, events.last()["rewardUser"])
        assertFalse(manager.isInterstitialReady())
    }

    @Test
    fun rewardedAdLoadsForTheRewardedPlacementAndReportsLoadFailures() {
        start()
        serve("rewarded", END_CARD)
        manager.loadRewardedAd()
        assertTrue(idleMainUntil { manager.isRewardedAdReady() })
        assertEquals("OnRewardedAdLoadedEvent", events.last()["name"])
        assertEquals("Rewarded Video", events.last()["adFormat"])
        assertEquals(1, JSONObject(server.requests().last { it.path == "/bid" }.body).getJSONArray("imp").getJSONObject(0)["rwdd"])

        // An empty VAST with no ad replaces the rewarded markup, so the next load gets a bid whose
        // creative cannot be built.
        serve("rewarded", """<VAST version="3.0"></VAST>""")
        // A second manager feeds the same events list, so its failure shows up as the last name.
        val failing = UnityPluginManager().apply { initialize { events += JSONObject(it) } }
        failing.loadRewardedAd()
        assertTrue(idleMainUntil { names().last() == "OnRewardedAdLoadFailedEvent" })
        // The failure event carries errorCode as an Int and errorMessage as a non-empty string.
        assertTrue(events.last()["errorCode"] is Int)
        assertTrue((events.last()["errorMessage"] as String).isNotEmpty())
        assertFalse(failing.isRewardedAdReady())
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val END_CARD =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/vast-imp</Impression><Creatives>""" +
                """<Creative id="end-card"><CompanionAds><Companion>""" +
                """<StaticResource creativeType="image/png">{{server}}/files/image.png</StaticResource>""" +
                """<CompanionClickThrough>https://example.com/landing</CompanionClickThrough>""" +
                """</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
    }
}
