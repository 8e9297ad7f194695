package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.existsAndNotEmpty
import io.adn.sdk.internal.common.utils.hasValidContent
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Implementation of [AdFileLoader].
 *
 * Handles both file download/cache management and remote content fetching.
 *
 * File downloads run on [ioDispatcher].
 *
 * @property remote Remote client for fetching files and content.
 * @property storageRepository Storage layer for file caching.
 */
internal class AdFileLoaderImpl(
    private val remote: RemoteDataSource,
    private val storageRepository: StorageRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : AdFileLoader {

    override suspend fun loadOrDownloadAdFile(
        url: String,
        contentType: FileContentType,
    ): Result<LoadedFile> = withContext(ioDispatcher) {
        // When DOWNLOAD_TIMEOUT expires, the block returns null and the call reports
        // AssetDownloadError instead of throwing.
        withTimeoutOrNull(DOWNLOAD_TIMEOUT) {
            fetchAndCacheFileIfNeeded(url, contentType)
        } ?: Result.failure(AdException(AdError.AssetDownloadError))
    }

    override suspend fun getAdFileContent(url: String): Result<String> {
        return runCatching {
            remote.loadAdContent(url)
        }
    }

    /**
     * Download a file to cache without returning the result.
     */
    override suspend fun fetchFile(url: String) {
        withContext(ioDispatcher) {
            // Failures are swallowed here, so callers of fetchFile get no sign of whether caching
            // worked.
            runCatching {
                val file = createFileFromUrl(url) ?: throw AdException(AdError.AssetCacheError)
                // This writes straight to the destination without the temp file or content check
                // used by loadOrDownloadAdFile; a failed download removes what it wrote, so a
                // partial file never becomes a cache hit.
                runCatching { downloadFile(url = url, destinationFile = file) }.onFailure { file.delete() }
            }
        }
    }

    private suspend fun fetchAndCacheFileIfNeeded(url: String, contentType: FileContentType): Result<LoadedFile> {
        val destinationFile = storageRepository.createFileFromUrl(url)
            ?: return Result.failure(AdException(AdError.AssetCacheError))

        // A file that exists but is empty is not treated as cached and is downloaded again; a
        // cached hit is flagged true in LoadedFile.
        if (destinationFile.existsAndNotEmpty()) {
            return Result.success(LoadedFile(url, contentType, destinationFile, true))
        }

        return downloadAndCacheFile(url, destinationFile, contentType)
    }

    /**
     * Create a [File] reference for the given URL.
     */
    private fun createFileFromUrl(url: String) = storageRepository.createFileFromUrl(url)

    /**
     * Download a file from [url] to [destinationFile].
     *
     * Creates a temporary file during download, validates content, then renames to destination.
     */
    private suspend fun downloadAndCacheFile(
        url: String,
        destinationFile: File,
        contentType: FileContentType,
    ): Result<LoadedFile> {
        // Downloading into a separate file keeps a partial write from ever sitting at the
        // destination path.
        val temporaryFile = createTempFile() ?: return Result.failure(AdException(AdError.AssetCacheError))

        val result = runCatching {
            downloadFile(url = url, destinationFile = temporaryFile)
            // Content is checked before it reaches the cache path, so an invalid download never
            // becomes a cache hit in fetchAndCacheFileIfNeeded.
            if (!temporaryFile.hasValidContent(contentType)) {
                throw IOException("Downloaded file is not valid")
            }
            // A failed rename leaves no file at the destination, so it fails the download.
            if (!temporaryFile.renameTo(destinationFile)) {
                throw IOException("Downloaded file could not be moved to the cache")
            }

            LoadedFile(url, contentType, destinationFile, false)
        }.onFailure {
            Logger.e("AdFileLoader", it.message)
        }
        // The temp file is deleted on both success and failure; after a successful rename it no
        // longer exists at this path, so this only clears leftovers.
        temporaryFile.delete()

        // Every failure of the download, check or move is wrapped as AssetDownloadError carrying
        // the url and cause message (a missing temp file failed above with AssetCacheError).
        return result
            .fold(
                onSuccess = { Result.success(it) },
                onFailure = {
                    Result.failure(AdException(AdError.AssetDownloadError, "url: $url, ${it.message}"))
                },
            )
    }

    /**
     * Download the file by streaming it into [destinationFile] with Ktor's [copyAndClose].
     */
    private suspend fun downloadFile(url: String, destinationFile: File) {
        val channel = remote.loadAdFile(url)
        val writeChannel = destinationFile.writeChannel()

        channel.copyAndClose(writeChannel)

        // Waits 100 ms after the copy finishes before returning.
        delay(100)
    }

    /**
     * Create a temporary file for download operations.
     */
    private fun createTempFile() = storageRepository.createTempFile()
}
