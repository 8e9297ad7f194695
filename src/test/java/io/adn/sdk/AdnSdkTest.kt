/*
 * Calls AdnSdk's public methods under Robolectric against the shared AdnSdkHost, covering
 * start-up, settings read back from logSdkDebugInfo's JSON, verbose logging, the bid token, the
 * install callback, diagnostics and a load with no bid. AdnSdkHost.initialize does the real start
 * only once per run, so each test sees the process-wide state that earlier tests left. That is why
 * verbose is switched off after every test and the sampling percentage is set back to 0. What the
 * SDK sends over the network is read from the shared server's request log.
 */
package io.adn.sdk

import android.app.Activity
import android.util.Base64
import android.util.Log
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The io.adn SDK's start, settings and services, called through AdnSdk as an app calls them.
 */
@RunWith(RobolectricTestRunner::class)
class AdnSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AdnSdkHost.server

    /**
     * Verbose mode is process-wide and decides which diagnostic reporter gets created, so it is
     * reset after every test.
     */
    @After
    fun quiet() = AdnSdk.setVerbose(false)

    @Test
    fun initializeSucceedsOnceAndReportsItsStatus() {
        assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, AdnSdkHost.initialize(app))
        assertTrue(AdnSdk.isInitialized())
        // A second call does not run again; it hands back the status.
        var again: AdnInitializationStatus? = null
        // The callback runs before initialize returns, because the status is checked with no
        // looper idling in between.
        AdnSdk.initialize(app) { again = it }
        assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, again)
        assertEquals("4.20.0", AdnSdk.getVersion())
    }

    @Test
    fun settingsAreReadBackInTheDebugInfo() {
        AdnSdk.setHasUserConsent(true)
        AdnSdk.setDoNotSell(false)
        AdnSdk.setMediationType(AdnMediationType.MAX)
        AdnSdk.setTestMode(true)
        AdnSdk.setPublisherSignals("""{"level":3}""")
        // The string and the map are stored apart: the string comes back as extra_parameters and
        // the map key as its own top-level field, so the second call does not wipe out the first.
        AdnSdk.setPublisherSignals(mapOf("segment" to "whales"))
        AdnSdk.setSdkParameter("diagnostic_sampling_percentage", 40)
        // An unknown key and a value of the wrong type are dropped.
        AdnSdk.setSdkParameter("no_such_parameter", 1)
        AdnSdk.setSdkParameter("enable_self_attribution_tracking", "yes")

        val info = JSONObject(AdnSdk.logSdkDebugInfo())
        assertEquals("max", info["mediation_type"])
        assertEquals(true, info["test_ads_enabled"])
        assertEquals(true, info["consent_given"])
        assertEquals(false, info["do_not_sell"])
        assertEquals("""{"level":3}""", info["extra_parameters"])
        assertEquals("whales", info["segment"])
        assertEquals(40, info["diagnostic_sampling_percentage"])
        assertFalse(info.has("no_such_parameter"))
        // Puts sampling back to 0, the value AdnSdkHost.prepare set. The setting outlives this
        // test, and the diagnostics test expects the no-op reporter while verbose is off.
        AdnSdk.setSdkParameter("diagnostic_sampling_percentage", 0)
    }

    @Test
    fun verboseLoggingShowsAndHidesTheSdkLogs() {
        AdnSdk.setVerbose(true)
        AdnSdk.logSdkDebugInfo()
        // ShadowLog keeps every log line written during the test, so the count staying at 1 after
        // the second call shows that the call made with verbose off logged nothing.
        assertEquals(1, ShadowLog.getLogsForTag("[AdnSdk]").count { it.msg.startsWith("AdnSdkManager: debugInfo") && it.type == Log.DEBUG })
        AdnSdk.setVerbose(false)
        AdnSdk.logSdkDebugInfo()
        assertEquals(1, ShadowLog.getLogsForTag("[AdnSdk]").count { it.msg.startsWith("AdnSdkManager: debugInfo") })
    }

    @Test
    fun bidTokenCarriesTheDeviceAppAndPrivacyData() {
        AdnSdkHost.initialize(app)
        AdnSdk.setHasUserConsent(false)
        val token = CompletableFuture<String>()
        // The token may arrive on another thread, so a future with a 5 second limit collects it.
        AdnSdk.getBidToken(AdnAdPlacement.REWARDED) { token.complete(it) }

        // The token is Base64 text with no line wrapping that decodes to a JSON object. REWARDED
        // shows up in it as "Rewarded Video".
        val data = JSONObject(String(Base64.decode(token.get(5, TimeUnit.SECONDS), Base64.NO_WRAP)))
        assertEquals("Rewarded Video", data["placement"])
        assertEquals(app.packageName, data.getJSONObject("app")["bundle"])
        assertEquals("android", data.getJSONObject("device")["os"])
        assertEquals(false, data.getJSONObject("privacy")["consent"])
    }

    @Test
    fun installAttributionCallsTheAdnCallbackOnce() {
        AdnSdkHost.initialize(app)
        val callbacks = { server.requests().filter { it.path == "/install" } }
        // The [INSTALLED_AT] placeholder in the callback that prepare put in the referrer is
        // filled with the install-begin seconds, giving at=1700000000. single() fails on zero
        // calls or on more than one.
        assertEquals("at=${AdnSdkHost.INSTALL_TIME_SECONDS}", callbacks().single().query)

        // A later start finds the referrer marked as sent and calls nothing.
        sdkComponents().createInstallReferrerHandler().trackInstallAttribution()
        // There is no condition to wait for, so the looper runs the full 500 ms before the count,
        // giving any stray call time to arrive.
        idleMainUntil(500) { false }
        assertEquals(1, callbacks().size)
    }

    @Test
    fun diagnosticsAreSentWhenVerboseAndOffOutsideTheCohort() {
        AdnSdkHost.initialize(app)
        // With verbose off and sampling at 0, the SDK hands out the no-op reporter.
        assertTrue(sdkComponents().createDiagnosticReporter() is NoOpDiagnosticReporterImpl)

        AdnSdk.setVerbose(true)
        // A new reporter is created on each call, so the one taken after verbose is switched on is
        // the sending kind.
        val reporter = sdkComponents().createDiagnosticReporter()
        assertTrue(reporter is DiagnosticReporterImpl)
        // The request count is recorded first, so only diagnostics sent after this point are
        // matched.
        val before = server.requests().size
        reporter.updateAdPlacement(AdnAdPlacement.NATIVE)
        reporter.reportStart(DiagnosticEventBuilder.AdLoading())

        val sent = { server.requests().drop(before).firstOrNull { it.path == "/diagnostics" } }
        assertTrue(idleMainUntil { sent() != null })
        val event = JSONObject(sent()!!.body)
        assertEquals("ad_loading_start", event["event_type"])
        assertEquals("Native", event["media_type"])
        assertEquals("4.20.0", event["sdk_version"])
    }

    @Test
    fun noBidFromTheServerFailsTheLoad() {
        AdnSdkHost.initialize(app)
        // The server then answers rewarded bid fetches without a bid, and the load fails with the
        // EmptyResponse code.
        server.stopServing("rewarded")
        var failure: AdnAdError? = null
        val listener = object : AdnFullscreenAdListener {
            override fun onAdLoaded(adInfo: AdnAdInfo) = Unit
            override fun onAdLoadFailed(error: AdnAdError) { failure = error }
            override fun onAdShown(adInfo: AdnAdInfo?) = Unit
            override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) = Unit
            override fun onAdClosed(adInfo: AdnAdInfo?) = Unit
            override fun onAdImpression(adInfo: AdnAdInfo?) = Unit
            override fun onAdClicked(adInfo: AdnAdInfo?) = Unit
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdnSdk.getRewardedAdInstance(activity, listener).load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
        assertTrue(idleMainUntil { failure != null })
        assertEquals(AdError.EmptyResponse.code, failure!!.errorCode)
    }
}
