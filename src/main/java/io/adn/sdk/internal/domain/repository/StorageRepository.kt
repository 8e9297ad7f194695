package io.adn.sdk.internal.domain.repository

import java.io.File

/**
 * The SDK's file cache for downloaded ad files.
 */
internal interface StorageRepository {
    /**
     * Removes leftover temporary files and expired ones, in the background.
     */
    fun cleanup()

    /**
     * The cache file for [url]; null when the cache can't be reached.
     */
    fun createFileFromUrl(url: String): File?

    fun createTempFile(): File?

    /**
     * The cache file for [url], or a file named [fallbackFileName] in the cache when that one
     * can't be had.
     */
    fun getCachedFile(url: String, fallbackFileName: String): File
}
