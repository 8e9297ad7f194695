package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.usecase.GetInstallReferrerUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val CLASS_NAME = "InstallReferrerHandler"

/**
 * Handler for install referrer attribution tracking.
 *
 * Retrieves install referrer data, sends the ADN attribution callback when the
 * source is ADN and marks the referrer as sent. All idempotency is
 * delegated to [InstallReferrerStorage.isAlreadySent].
 *
 */
internal class InstallReferrerHandler(
    private val getInstallReferrerUseCase: GetInstallReferrerUseCase,
    private val remoteDataRepository: RemoteDataRepository,
    private val installReferrerStorage: InstallReferrerStorage,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {

    /**
     * Returns at once; the work runs on the injected scope, which defaults to the IO dispatcher.
     */
    fun trackInstallAttribution() {
        coroutineScope.launch {
            // Any failure while tracking is swallowed
            runCatching {
                // Checked inside the coroutine, so two quick calls can both pass this check before
                // either marks the referrer as sent.
                if (installReferrerStorage.isAlreadySent()) return@launch
                // Any successful result is marked as sent, including non-ADN sources, so the
                // referrer lookup runs at most once after a success; a failure leaves it unsent
                // and a later call retries.
                getInstallReferrerUseCase().fold(
                    onSuccess = { data ->
                        if (data is AttributionSource.Adn) {
                            // Only ADN-sourced installs produce a callback; other sources are
                            // recorded as sent without one.
                            remoteDataRepository.triggerAdnInstallAttributionCallback(data.callbackUrl)
                        }
                        installReferrerStorage.markAsSent()
                    },
                    onFailure = ::logError
                )
            }
        }
    }

    private fun logError(error: Throwable) {
        Logger.e(CLASS_NAME, error)
    }
}
