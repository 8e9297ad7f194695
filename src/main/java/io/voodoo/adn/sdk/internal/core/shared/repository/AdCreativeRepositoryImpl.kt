package io.voodoo.adn.sdk.internal.core.shared.repository

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.requestTimeoutMillis
import io.voodoo.adn.sdk.internal.core.shared.utils.toMD5
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import java.io.File
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class AdCreativeRepositoryImpl(
    private val appContext: Context,
    private val httpClient: HttpClient
) : AdCreativeRepository {

    private var cleanupJob: Job? = null
    private val cleanupScope = CoroutineScope(Dispatchers.IO)

    override suspend fun getCreativeFile(url: String): Result<File, CreativeError> {

        // A fresh Job keeps a failure here from cancelling the caller's job; after 60 seconds the
        // load becomes LoadTimeout.
        return withContext(Dispatchers.IO + Job()) {
            withTimeoutOrNull(CREATIVE_TIMEOUT) {
                getOrLoadMediaFile(url)
            } ?: Result.Failure(CreativeError.LoadTimeout)
        }
    }

    override suspend fun getCreativeContent(url: String): Result<String, CreativeError> {
        return try {
            val response: HttpResponse = httpClient.get(url) {
                requestTimeoutMillis(WRAPPER_TIMEOUT_MILLIS)
            }
            if (response.status.isSuccess()) {
                // This return leaves the whole function; the other branches yield the try
                // expression's value.
                return Result.Success(response.bodyAsText())
            } else {
                Result.Failure(CreativeError.LoadHttpError)
            }
        } catch (timeout: HttpRequestTimeoutException) {
            Result.Failure(CreativeError.LoadTimeout)
        } catch (e: Exception) {
            Result.Failure(CreativeError.LoadError)
        }
    }

    suspend fun getOrLoadMediaFile(creativeUrl: String): Result<File, CreativeError> {
        if (creativeUrl.isEmpty()) {
            return Result.Failure(CreativeError.NoUrlError)
        }

        val cacheDir = getCacheDir()

        if (cacheDir == null) return Result.Failure(CreativeError.CacheError)

        // The MD5 of the URL is the cache key, so the same URL always maps to the same file name.
        val mediaFile = File(cacheDir, creativeUrl.toMD5())
        // A zero-length file counts as a miss, so an empty leftover is downloaded again instead of
        // served.
        if (mediaFile.exists() && mediaFile.length() > 0) {
            return Result.Success(mediaFile)
        }

        // Download into a temp file first, then move it to its final name
        val tmpMediaFile = File(cacheDir, randomTempFileName())
        return try {
            val response: HttpResponse = httpClient.get(creativeUrl)
            if (response.status.isSuccess()) {
                response.bodyAsChannel()
                    .copyAndClose(tmpMediaFile.writeChannel())
                // The rename result is not checked; the finally block deletes the temp file
                // whether or not it moved.
                tmpMediaFile.renameTo(mediaFile)
                return Result.Success(mediaFile)
            } else {
                return Result.Failure(CreativeError.LoadHttpError)
            }
        } catch (error: Throwable) {
            Log.e(TAG, error.toString())
            Result.Failure(CreativeError.LoadError)
        } finally {
            tmpMediaFile.delete()
        }
    }

    override fun tryCleanup() {

        try {
            // A new cleanup starts only when none is running, so repeated calls never stack
            // passes.
            if (cleanupJob?.isActive != true)
                cleanupJob = cleanupScope.launch {
                    cleanupAdFiles()
                }
        } catch (t: Throwable) {
            AdnLogger.e(TAG, t)
        }
    }

    private fun cleanupAdFiles() {
        try {
            val dir = getCacheDir() ?: return

            dir.deleteFiles { it.isTempAsset() || it.isExpiredAsset() }

            // Low on disk space: drop every cached file
            val freeSpace = dir.freeSpace
            // A free space of 0 can mean the size could not be read, so the purge needs at least 1
            // byte; below 10 MiB (10 * 1024 * 1024) every cached file goes, not only temp or
            // expired ones.
            if (1L <= freeSpace && freeSpace < MIN_CACHE_SIZE_BYTES) {
                dir.deleteFiles { it.isFile }
            }
        } catch (t: Throwable) {
            AdnLogger.e(TAG, t)
        }

    }

    private fun File.deleteFiles(check: (File) -> Boolean) = listFiles(check)?.forEach(File::delete)

    private fun File.isTempAsset(): Boolean = name.startsWith(TEMP)

    private fun File.isExpiredAsset(): Boolean {
        val timestamp = lastModified()
        // Files with an unreadable timestamp (0) are never treated as expired; the TTL is 7 days,
        // 604,800,000 ms.
        return timestamp > 0 && (System.currentTimeMillis() - timestamp) > ASSET_DEFAULT_TTL
    }

    private fun getCacheDir(): File? = try {
        appContext.getDir(CACHE_DIR, Context.MODE_PRIVATE)
    } catch (t: Throwable) {
        AdnLogger.e(TAG, t)
        null
    }

    companion object {
        private const val TAG = "VastMediaRepository"

        private const val CACHE_DIR = "adn_assets"
        private const val ASSET_DEFAULT_TTL = 7 * 24 * 60 * 60 * 1000
        private const val MIN_CACHE_SIZE_BYTES = 10 * 1024 * 1024
        private const val TEMP = "TEMP"
        private val CREATIVE_TIMEOUT = 60.toDuration(DurationUnit.SECONDS)

        private const val WRAPPER_TIMEOUT_MILLIS = 5_000L

        /**
         * Names start with TEMP so cleanup can find leftovers; two downloads in the same
         * millisecond get the same name.
         */
        private fun randomTempFileName(): String = TEMP + System.currentTimeMillis()
    }

}
