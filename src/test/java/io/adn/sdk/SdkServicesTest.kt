package io.adn.sdk

import adserver.AdServerStandIn
import android.net.Uri
import com.google.gson.JsonParser
import io.adn.sdk.internal.data.api.local.AdvertisingIdsApiImpl
import io.adn.sdk.internal.data.api.local.AppInfoApiImpl
import io.adn.sdk.internal.data.api.local.LocalDataSourceImpl
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.data.api.local.SystemInfoApiImpl
import io.adn.sdk.internal.data.api.remote.AD_SERVER_URL_PROPERTY
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.repository.DiagnosticTrackerImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.handler.InstallReferrerHandler
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.GetInstallReferrerUseCase
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.adn.sdk.publisher.AdnAdPlacement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AdServerStandIn()

    @Before
    fun pointSdkAtStandIn() {
        System.setProperty(AD_SERVER_URL_PROPERTY, server.url)
    }

    @After
    fun stop() {
        server.close()
        System.clearProperty(AD_SERVER_URL_PROPERTY)
    }

    private val storage by lazy { InstallReferrerStorageImpl(SharedPreferencesApi(app)) }

    private fun attributionHandler() = InstallReferrerHandler(
        GetInstallReferrerUseCase(InstallReferrerRepositoryImpl(app)),
        RemoteDataRepositoryImpl(RemoteDataSource(HttpClient(OkHttp))),
        storage,
    )

    @Test
    fun installAttributionCallsTheAdnCallbackOnce() {
        val callback = "${server.url}/install?at=[INSTALLED_AT]&c=42"
        installPlayStoreReferrer(app, "utm_source=adn&adn_cb=${Uri.encode(callback)}", 1_700_000_000)

        attributionHandler().trackInstallAttribution()
        assertTrue(idleMainUntil { storage.isAlreadySent() })
        val received = server.requests().single { it.path == "/install" }
        assertEquals("at=1700000000&c=42", received.query)

        attributionHandler().trackInstallAttribution()
        idleMainUntil(500) { false }
        assertEquals(1, server.requests().count { it.path == "/install" })
    }

    @Test
    fun referrerWithoutAdnCallbackIsOnlyMarkedSent() {
        installPlayStoreReferrer(app, "utm_source=other", 1_700_000_000)
        attributionHandler().trackInstallAttribution()
        assertTrue(idleMainUntil { storage.isAlreadySent() })
        assertEquals(emptyList<AdServerStandIn.Request>(), server.requests())
    }

    @Test
    fun diagnosticEventsReachTheServer() {
        val reporter = DiagnosticReporterImpl(
            DiagnosticTrackerImpl(
                RemoteDataSource(HttpClient(OkHttp)),
                LocalDataSourceImpl(AdvertisingIdsApiImpl(app), SystemInfoApiImpl(app), AppInfoApiImpl(app)),
            ),
            DiagnosticAdCache().apply { sessionId = "session-1" },
        )
        reporter.updateAdPlacement(AdnAdPlacement.REWARDED)
        reporter.reportFailure(DiagnosticEventBuilder.AdLoading(), AdException(AdError.LoadTimeout))

        val event = JsonParser.parseString(server.awaitRequest("/diagnostics")!!.body).asJsonObject
        assertEquals("ad_loading_failure", event["event_type"].asString)
        assertEquals("session-1", event["sdk_session_id"].asString)
        assertEquals("Rewarded Video", event["media_type"].asString)
        assertEquals(app.packageName, event["app_bundle_id"].asString)
        assertEquals(AdError.LoadTimeout.code, event["tags"].asJsonObject["error_code"].asInt)
    }
}
