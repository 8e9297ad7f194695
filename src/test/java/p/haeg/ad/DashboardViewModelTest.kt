/*
 * Builds the dashboard sections for the MAX SDK from global settings and checks the initialization
 * rows, the rewarded time of each network and the Unity plugin version row. sections() starts a
 * refresh and polls up to 200 times at 10 ms, about 2 s, until the section list is non-empty.
 */
package p.haeg.ad

import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.unity.mediation.AHUnityMediators
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardViewModelTest {

    @After
    fun tearDown() {
        // SdkSettings and AHUnityMediators are global, so each test's changes are undone here.
        SdkSettings.timeLimits = SdkSettings.TimeLimits()
        SdkSettings.muteAutoPlaySound = false
        AHUnityMediators.unityVersion = null
    }

    private fun sections(): List<DashboardSection> {
        val viewModel = DashboardViewModel().apply { setSdk(AdSdk.MAX) }
        viewModel.launchRefresh()
        repeat(200) { if (viewModel.sections.value.isEmpty()) Thread.sleep(10) }
        return viewModel.sections.value
    }

    @Test
    fun initRowsFollowTheSettings() {
        SdkSettings.muteAutoPlaySound = true
        SdkSettings.timeLimits = SdkSettings.TimeLimits(
            interstitialEnabled = true,
            rewardedEnabled = true,
            rewardedSeconds = mapOf(AdSdk.CHARTBOOST to 30)
        )

        // Destructuring takes the third section as init and the fifth as networks. If there are
        // fewer than five sections, it fails here.
        val (_, _, init, _, networks) = sections()

        // Interstitial limited with no seconds configured hides its row.
        assertEquals(
            listOf(R.string.ah_initialization_state, R.string.ah_mute_auto_play_sound,
                R.string.ah_rewarded_time_limit, R.string.ah_debug_enabled),
            init.items.map { ((it as DashboardItem.InfoRowItem).label as ResourceText).resId }
        )
        assertEquals(TextValue("Enabled"), (init.items[1] as DashboardItem.InfoRowItem).value)
        // The only rewarded time configured, 30 for Chartboost, appears in the row as "30
        // seconds".
        assertEquals(TextValue("30 seconds"), (init.items[2] as DashboardItem.InfoRowItem).value)
        val times = networks.items.map { it as DashboardItem.NetworkItem }.associate { it.name to it.rewardedTime }
        // Chartboost is the only network given rewarded seconds, so the other networks show null.
        assertEquals(mapOf("Chartboost" to "30", "Gravite" to null, "InMobi" to null), times)
    }

    @Test
    fun aUnityPluginVersionAddsItsRow() {
        AHUnityMediators.unityVersion = "3.1.0"

        // The Unity plugin version is expected as the last row of the second section.
        val versions = sections()[1].items.last() as DashboardItem.InfoRowItem

        assertEquals(DashboardItem.InfoRowItem(ResourceText(R.string.unity_plugin_version), TextValue("3.1.0")), versions)
    }
}
