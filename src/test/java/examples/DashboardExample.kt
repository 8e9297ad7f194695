/*
 * Opens the MAX integration dashboard after one interstitial was watched and displayed, then draws
 * the screen into a bitmap and writes it as a PNG. The watched ad's listener is reached through
 * the MAX Unity manager's private mInterstitials map. Calling onAdDisplayed on it fills the
 * dashboard statuses before the activity starts. Native graphics mode and the fixed 360 by 1200 dp
 * xhdpi screen give a picture with real pixels and a set size.
 */
package examples

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.unity.MaxUnityAdManager
import com.applovin.mediation.unity.MaxUnityPlugin
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.unity.mediation.max.AHMaxUnityPlugin
import com.mibefen.unity.mediation.utils.ReflectionUtils
import com.unity3d.player.UnityPlayer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Opens the integration dashboard for AppLovin MAX after one MAX interstitial was watched and
 * shown, and saves a picture of the screen to target/dashboard.png.
 * Run: mvn -B test -Dtest=DashboardExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp-xhdpi")
class DashboardExample {

    @Test
    fun openTheDashboard() {
        val app = RuntimeEnvironment.getApplication()
        UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        MaxUnityPlugin.initializeSdk()
        AHMaxUnityPlugin().watchInterstitial("interstitial-unit")
        val manager = ReflectionUtils.getStaticObject(MaxUnityPlugin::class.java, MaxUnityAdManager::class.java, "sAdManager")
        (ReflectionUtils.getObjectUsingParameterName(manager, "mInterstitials", Map::class.java)["interstitial-unit"]
            as MaxInterstitialAd).listener.onAdDisplayed(MaxAd("interstitial-unit"))

        DashboardActivity.start(app, AdSdk.MAX)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_sections)
        // Up to 200 rounds of 10 ms give the background-built rows time to reach the list.
        repeat(200) {
            if (list.adapter!!.itemCount == 0) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // One more idle runs anything still posted after the rows arrived, before the picture is
        // taken.
        shadowOf(Looper.getMainLooper()).idle()

        val root: View = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and draw paints the whole view tree
        // into it.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/dashboard.png")
        // PNG is lossless, so the quality of 100 has no effect; the relative path resolves against
        // the working directory.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Dashboard rows: ${list.adapter!!.itemCount}; picture saved to ${file.absolutePath}")
    }
}
