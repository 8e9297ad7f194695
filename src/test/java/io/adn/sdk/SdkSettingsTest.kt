package io.adn.sdk

import android.util.Log
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.publisher.AdnMediationType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkSettingsTest {
    @After
    fun quiet() = Logger.setVerbose(false)

    @Test
    fun settingsAreReadBackInTheDebugInfo() {
        val data = externalData()
        data.privacyInfo.hasUserConsent = true
        data.privacyInfo.doNotSell = false
        data.mediationType = AdnMediationType.MAX
        data.isTestMode = true
        data.publisherSignalsJson = """{"level":3}"""
        data.setPublisherSignals(mapOf("segment" to "whales"))
        data.setSdkParameter("diagnostic_sampling_percentage", 40)
        // An unknown key and a value of the wrong type are dropped.
        data.setSdkParameter("no_such_parameter", 1)
        data.setSdkParameter("enable_self_attribution_tracking", "yes")

        val info = JSONObject(data.logExternalData()!!)
        assertEquals("4.20.0", info["sdk_version"])
        assertEquals("max", info["mediation_type"])
        assertEquals(true, info["test_ads_enabled"])
        assertEquals(true, info["consent_given"])
        assertEquals(false, info["do_not_sell"])
        assertEquals("""{"level":3}""", info["extra_parameters"])
        assertEquals("whales", info["segment"])
        assertEquals(40, info["diagnostic_sampling_percentage"])
        assertEquals(false, info["enable_self_attribution_tracking"])
        assertFalse(info.has("no_such_parameter"))
    }

    @Test
    fun verboseLoggingShowsAndHidesTheSdkLogs() {
        Logger.setVerbose(true)
        Logger.d("Probe", "shown")
        Logger.setVerbose(false)
        Logger.d("Probe", "hidden")
        val logged = ShadowLog.getLogsForTag("[AdnSdk]").map { it.msg }
        assertTrue("Probe: shown" in logged)
        assertFalse(logged.any { "hidden" in it })
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("[AdnSdk]").first { it.msg == "Probe: shown" }.type)
    }
}
