package io.adn.sdk.internal.domain.usecase

/**
 * Downloads the OM SDK script into the cache unless a fresh copy is there.
 */
internal class FetchOmSdkJsUseCase(
    private val shouldDownloadUseCase: ShouldDownloadUseCase,
    private val downloadUseCase: DownloadUseCase,
) {
    suspend operator fun invoke(url: String, ttlMillis: Long) {
        // shouldDownloadUseCase judges freshness against ttlMillis; when it returns false, nothing
        // is fetched.
        if (shouldDownloadUseCase(url, ttlMillis)) {
            downloadUseCase(url)
        }
    }
}
