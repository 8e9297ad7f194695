/*
 * Gives the cache file for a URL, or a file of the given fallback name in the cache.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.File

internal class GetCachedFileUseCase(
    private val storageRepository: StorageRepository,
) {
    operator fun invoke(url: String, fallbackFileName: String): File =
        storageRepository.getCachedFile(url, fallbackFileName)
}
