/*
 * Hands a URL to the ad file loader's fetch; how the file is stored, and whether a failure throws,
 * is up to that loader.
 */
package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.AdFileLoader

/**
 * Downloads a file into the cache.
 */
internal class DownloadUseCase(
    private val adFileLoader: AdFileLoader,
    private val diagnosticReporter: DiagnosticReporter,
) {
    suspend operator fun invoke(url: String) {
        adFileLoader.fetchFile(url)
    }
}
