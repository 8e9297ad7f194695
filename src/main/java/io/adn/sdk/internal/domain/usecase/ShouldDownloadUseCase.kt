package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * A file is to be downloaded when it is not cached, empty, or older than its time to live.
 */
internal class ShouldDownloadUseCase(
    private val storageRepository: StorageRepository,
) {
    operator fun invoke(url: String, ttlMillis: Long): Boolean {
        val file = storageRepository.createFileFromUrl(url) ?: return true
        // An age equal to ttlMillis still counts as fresh: with a ttl of 60000, a file modified
        // 60001 ms ago is downloaded again.
        return !file.isFile || file.length() == 0L || System.currentTimeMillis() - file.lastModified() > ttlMillis
    }
}
