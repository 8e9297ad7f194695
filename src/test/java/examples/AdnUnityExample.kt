/*
 * Drives UnityPluginManager the way a Unity game calls it under Robolectric and prints each event
 * it receives. The host and its local ad server are prepared first, serving an end-card image and
 * a VAST document for interstitial requests. The manager is then initialized, given consent and a
 * publisher signal, loaded and shown. The ad activity is built from the intent the host activity
 * started; its content is tapped, and after the timers run its close zone is tapped too.
 */
package examples

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.unity3d.player.UnityPlayer
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.unityplugin.internal.UnityPluginManager
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import java.util.Base64
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The io.adn Unity bridge example: plays the Unity host, which sets UnityPlayer.currentActivity,
 * creates UnityPluginManager and calls it as the C# side does, printing each event it gets back.
 * The ad comes from the ad server stand-in. Run: mvn -B test -Dtest=AdnUnityExample
 */
@RunWith(RobolectricTestRunner::class)
class AdnUnityExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UnityPlayer.currentActivity = activity
        AdnSdkHost.prepare(RuntimeEnvironment.getApplication())
        AdnSdkHost.adFiles.resolve("end-card.png").writeBytes(Base64.getDecoder().decode(PNG))
        AdnSdkHost.adFiles.resolve("unity-example.xml").writeText(END_CARD)
        // The {{server}} placeholders in END_CARD point the impression and the end-card image at
        // files on this server.
        AdnSdkHost.server.serve("interstitial", AdnSdkHost.adFiles.resolve("unity-example.xml"), 2.0)

        val manager = UnityPluginManager()
        manager.initialize { println("event: $it") }
        // settle runs before the setters, so consent and the signal are applied after
        // initialization has been started.
        AdnSdkHost.settle()
        manager.setHasUserConsent(true)
        manager.setPublisherSignal("level", "7")
        println("isInitialized: ${manager.isInitialized()}")
        println("debug info: ${manager.logSdkDebugInfo()}")

        manager.loadInterstitial()
        // show is only called once isInterstitialReady returns true.
        idleMainUntil { manager.isInterstitialReady() }
        println("isInterstitialReady: ${manager.isInterstitialReady()}")
        manager.showInterstitial()
        idleMainUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Robolectric does not launch started activities itself, so the ad screen is built from
        // the intent the host activity queued.
        val screen = Robolectric.buildActivity(CompositeAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // With a condition that is never true, idleMainUntil waits out the whole limit; here that
        // gives the ad screen time to set up before the tap.
        idleMainUntil(1_000) { false }
        screen.findViewById<ViewGroup>(R.id.adn__compositeAdContentLayout).getChildAt(0).performClick()
        // The 6 s wait covers the countdown before the close button's click zone is tapped.
        idleMainUntil(6_000) { false }
        screen.findViewById<View>(R.id.adn__compositeAdCloseButton).findViewById<View>(R.id.adn__countdownClickZone).performClick()
        idleMainUntil(500) { false }
    }

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        const val END_CARD =
            """<VAST version="3.0"><Ad id="1"><InLine><Impression>{{server}}/vast-imp</Impression><Creatives>""" +
                """<Creative id="end-card"><CompanionAds><Companion>""" +
                """<StaticResource creativeType="image/png">{{server}}/files/end-card.png</StaticResource>""" +
                """<CompanionClickThrough>https://example.com/landing</CompanionClickThrough>""" +
                """</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
    }
}
