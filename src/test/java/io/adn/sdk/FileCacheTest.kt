/*
 * Checks StorageRepositoryImpl's file cache in the app's private adn_assets directory. One test
 * seeds a TEMP-named file, a file backdated eight days and a new file. It runs cleanup and polls
 * until the first two are gone, then checks that the new file is still there. The other test
 * builds FetchOmSdkJsUseCase by hand over a local AdServerStandIn. It counts GETs of the script to
 * see that the script downloads on the first fetch, not while the cache is fresh, and again once
 * the file is older than TTL.
 */
package io.adn.sdk

import adserver.AdServerStandIn
import android.content.Context
import io.adn.sdk.internal.data.api.local.StorageRepositoryImpl
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.usecase.DownloadUseCase
import io.adn.sdk.internal.domain.usecase.FetchOmSdkJsUseCase
import io.adn.sdk.internal.domain.usecase.ShouldDownloadUseCase
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK's file cache: its cleanup rules and the OM SDK script's time to live.
 */
@RunWith(RobolectricTestRunner::class)
class FileCacheTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = StorageRepositoryImpl(app)
    /**
     * getDir creates the directory when it is missing. The TEMP file is written straight into it,
     * while the other files get their names from createFileFromUrl.
     */
    private val cacheDir = app.getDir("adn_assets", Context.MODE_PRIVATE)

    @Test
    fun cleanupRemovesTemporaryAndExpiredFilesOnly() {
        val temporary = File(cacheDir, "TEMP123").apply { writeText("partial") }
        val expired = storage.createFileFromUrl("https://cdn.example/old.png")!!.apply {
            writeText("old")
            // Backdates the file by 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, old enough for
            // cleanup to count it as expired.
            setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000)
        }
        val fresh = storage.createFileFromUrl("https://cdn.example/new.png")!!.apply { writeText("new") }

        storage.cleanup()
        assertTrue(idleMainUntil { !temporary.exists() && !expired.exists() })
        assertTrue(fresh.exists())
    }

    @Test
    fun omScriptIsDownloadedOnceAndAgainWhenStale() {
        // The directory serves omsdk-v1.js, which the server exposes as /files/omsdk-v1.js.
        val files = Files.createTempDirectory("om").toFile().apply { resolve("omsdk-v1.js").writeText("var omid = 1;") }
        AdServerStandIn(files).use { server ->
            val url = "${server.url}/files/omsdk-v1.js"
            val fetch = FetchOmSdkJsUseCase(
                ShouldDownloadUseCase(storage),
                DownloadUseCase(AdFileLoaderImpl(RemoteDataSource(HttpClient(OkHttp)), storage), NoOpDiagnosticReporterImpl()),
            )
            val downloads = { server.requests().count { it.path == "/files/omsdk-v1.js" } }

            runBlocking { fetch(url, TTL) }
            assertEquals("var omid = 1;", storage.getCachedFile(url, "omsdk-v1.js").readText())
            // This second fetch finds a cached copy younger than TTL and reads it, so the download
            // count stays at 1.
            runBlocking { fetch(url, TTL) }
            assertEquals(1, downloads())

            // Backdating by TTL plus one second puts the file just past its time to live, so the
            // next fetch downloads it again.
            storage.getCachedFile(url, "omsdk-v1.js").setLastModified(System.currentTimeMillis() - TTL - 1_000)
            runBlocking { fetch(url, TTL) }
            assertEquals(2, downloads())
        }
    }

    private companion object {
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days.
         */
        const val TTL = 7L * 24 * 60 * 60 * 1000
    }
}
