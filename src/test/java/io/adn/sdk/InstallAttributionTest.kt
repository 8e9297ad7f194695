/*
 * Builds InstallReferrerHandler by hand from its working parts, over a referrer that has
 * utm_source=other and a cb parameter in place of adn_cb. It checks that attribution only marks
 * the referrer as sent. The server is running and logs every request, so an empty log shows that
 * nothing was called.
 */
package io.adn.sdk

import adserver.AdServerStandIn
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.domain.handler.InstallReferrerHandler
import io.adn.sdk.internal.domain.usecase.GetInstallReferrerUseCase
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Install attribution's branch for installs that other networks brought (the ADN branch runs
 * through AdnSdk in AdnSdkTest).
 */
@RunWith(RobolectricTestRunner::class)
class InstallAttributionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun referrerWithoutAdnCallbackIsOnlyMarkedSent() {
        AdServerStandIn().use { server ->
            installPlayStoreReferrer(app, "utm_source=other&cb=${server.url}/install", 1_700_000_000)
            // The storage is kept in a variable so the test can poll isAlreadySent on the same
            // instance the handler writes to.
            val storage = InstallReferrerStorageImpl(SharedPreferencesApi(app))
            InstallReferrerHandler(
                GetInstallReferrerUseCase(InstallReferrerRepositoryImpl(app)),
                RemoteDataRepositoryImpl(RemoteDataSource(HttpClient(OkHttp))),
                storage,
            ).trackInstallAttribution()

            // The referrer read and the marking move between threads, so the looper is run until
            // the flag is set.
            assertTrue(idleMainUntil { storage.isAlreadySent() })
            // cb points at the server's /install, so an empty log shows that a callback not named
            // adn_cb is ignored.
            assertEquals(emptyList<AdServerStandIn.Request>(), server.requests())
        }
    }
}
