package io.adn.unityplugin

import android.app.Activity
import com.unity3d.player.UnityPlayer
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.modules.externalData
import io.adn.unityplugin.internal.UnityPluginManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnityPluginManagerTest {
    private val events = mutableListOf<JSONObject>()
    private val manager = UnityPluginManager()

    @Test
    fun initializeAndSettingsReachTheSdk() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdnSdkHost.prepare(RuntimeEnvironment.getApplication())
        manager.initialize { events += JSONObject(it) }
        AdnSdkHost.settle()
        assertEquals("OnSdkInitializedEvent", events.single()["name"])
        assertEquals(true, events.single()["isSuccessfullyInitialized"])
        assertTrue(manager.isInitialized())

        manager.setHasUserConsent(true)
        manager.setDoNotSell(true)
        manager.setTestMode(true)
        manager.setVerboseLogging(true)
        assertTrue(Logger.isVerbose())
        manager.setVerboseLogging(false)
        manager.setPublisherSignals("""{"tier":"gold"}""")
        manager.setPublisherSignal("level", "7")
        manager.setPublisherSignal("ratio", "1.5")
        manager.setPublisherSignal("vip", "true")
        manager.setSdkParameter("diagnostic_sampling_percentage", "0")

        val info = JSONObject(manager.logSdkDebugInfo())
        assertEquals(true, info["consent_given"])
        assertEquals(true, info["do_not_sell"])
        assertEquals(true, info["test_ads_enabled"])
        assertEquals("""{"tier":"gold"}""", info["extra_parameters"])
        assertEquals(7, externalData().publisherSignalsMap()!!["level"])
        assertEquals(1.5f, externalData().publisherSignalsMap()!!["ratio"])
        assertEquals(true, externalData().publisherSignalsMap()!!["vip"])
        assertEquals(0, info["diagnostic_sampling_percentage"])
    }
}
