package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.LoadedFile

/**
 * Loads ad files through the cache, and ad content as text.
 */
internal interface AdFileLoader {
    suspend fun loadOrDownloadAdFile(url: String, contentType: FileContentType): Result<LoadedFile>

    suspend fun getAdFileContent(url: String): Result<String>

    /**
     * Returns nothing and no Result, so a failure can only surface as an exception.
     */
    suspend fun fetchFile(url: String)
}
