/*
 * Keeps ad assets in the app-private directory adn_assets. A cached file is named by the MD5 of
 * its URL, and a download in progress gets a TEMP-prefixed random name. cleanup starts at most one
 * background job on the IO dispatcher. That job deletes temp and expired files and, when free
 * space drops below 10 MiB, every file. Failures to open the directory or to clean up are logged,
 * not thrown, so callers see null or nothing.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.existsAndNotEmpty
import io.adn.sdk.internal.common.utils.toMD5
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class StorageRepositoryImpl(
    private val appContext: Context,
) : StorageRepository {

    private var cleanupJob: Job? = null
    private val cleanupScope = CoroutineScope(Dispatchers.IO)

    /**
     * The same URL always maps to the same name, so getCachedFile(url, …) later finds what was
     * written here. The result is null when the directory can't be opened.
     */
    override fun createFileFromUrl(url: String): File? = getCacheDir()?.let { File(it, url.toMD5()) }

    override fun createTempFile(): File? = getCacheDir()?.let { File(it, randomTempFileName()) }

    /**
     * A missing or empty cache file for [url] gives the file named [fallbackFileName] in the cache.
     */
    override fun getCachedFile(url: String, fallbackFileName: String): File {
        // If adn_assets can't be opened, both the hashed file and the fallback are looked up in
        // the app's general cache directory.
        val dir = getCacheDir() ?: appContext.cacheDir
        return File(dir, url.toMD5()).takeIf { it.existsAndNotEmpty() } ?: File(dir, fallbackFileName)
    }

    override fun cleanup() {

        try {
            // A job that is still running is not started twice. When isActive is false, or null
            // because no job exists yet, a new job launches.
            if (cleanupJob?.isActive != true)
                cleanupJob = cleanupScope.launch {
                    cleanupAdFiles()
                }
        } catch (t: Throwable) {
            Logger.e(TAG, t)
        }
    }

    private fun cleanupAdFiles() {
        try {
            val dir = getCacheDir() ?: return

            // Temp files go whatever their age, since they are leftovers of downloads; other files
            // go once they are older than the TTL.
            dir.deleteFiles { it.isTempAsset() || it.isExpiredAsset() }

            // Low on disk space: drop every cached file
            val freeSpace = dir.freeSpace
            // A value of 0 is skipped because File.freeSpace returns 0 when the size can't be
            // read. For example, 5 MiB free lies in range and clears the directory.
            if (1L <= freeSpace && freeSpace < MIN_FREE_SPACE_BYTES) {
                dir.deleteFiles { it.isFile }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, t)
        }

    }

    /**
     * listFiles returns null when the directory can't be listed, and then nothing is deleted.
     */
    private fun File.deleteFiles(check: (File) -> Boolean) = listFiles(check)?.forEach(File::delete)

    private fun File.isTempAsset(): Boolean = name.startsWith(TEMP)

    private fun File.isExpiredAsset(): Boolean {
        // lastModified is 0 for a missing file or an unknown time, and such files never count as
        // expired.
        val timestamp = lastModified()
        return timestamp > 0 && (System.currentTimeMillis() - timestamp) > ASSET_DEFAULT_TTL
    }

    private fun getCacheDir(): File? = try {
        appContext.getDir(CACHE_DIR, Context.MODE_PRIVATE)
    } catch (t: Throwable) {
        Logger.e(TAG, t)
        null
    }

    companion object {
        private const val TAG = "VastMediaRepository"

        private const val CACHE_DIR = "adn_assets"
        /**
         * Seven days in milliseconds: 604,800,000, which still fits in an Int.
         */
        private const val ASSET_DEFAULT_TTL = 7 * 24 * 60 * 60 * 1000
        /**
         * 10 × 1024 × 1024 = 10,485,760 bytes.
         */
        private const val MIN_FREE_SPACE_BYTES = 10 * 1024 * 1024
        private const val TEMP = "TEMP"

        /**
         * Names start with TEMP so cleanup can find leftovers; each download gets its own name.
         */
        private fun randomTempFileName(): String = TEMP + UUID.randomUUID()
    }

}
