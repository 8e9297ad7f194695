package io.adn.sdk.internal.domain.handler

import io.adn.sdk.internal.data.repository.buildBidTokenError
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnInitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds a bid token once the SDK is initialized and reports it to the callback.
 */
internal class BidTokenHandler(
    private val adPlacement: AdnAdPlacement,
    private val bidTokenLoadCallback: AdnBidTokenCallback,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    /**
     * Runs on the IO scope and returns immediately. The callback fires later from a background
     * thread, not the main thread.
     */
    operator fun invoke() {
        // Each call launches its own coroutine, so concurrent calls run independently and each
        // gets its own onComplete.
        scope.launch {
            // Suspends until initialization finishes either way. Any status other than success,
            // including a still-pending one, is reported as an init failure.
            when (SdkInitializer.awaitInitializationComplete()) {
                AdnInitializationStatus.INITIALIZED_SUCCESS -> {
                    // The use case is resolved only now, so the injector is not touched until a
                    // token is actually built after initialization.
                    sdkComponents().getBidTokenUseCase(adPlacement)().fold(
                        onSuccess = ::onSuccess,
                        onFailure = {
                            // Falls back to the generic bid token error text when the exception
                            // carries no message.
                            onError(it.message ?: AdnAdError.BidTokenError.toString())
                        },
                    )
                }
                else -> {
                    // Every non-success status gives the same error token, built from the text of
                    // AdnAdError.SdkInitFailure.
                    onError(AdnAdError.SdkInitFailure.toString())
                }
            }
        }
    }

    private fun onSuccess(response: String) {
        // The token is passed on exactly as the use case returned it, with no wrapping.
        bidTokenLoadCallback.onComplete(response)
    }

    /**
     * Errors still go through onComplete, wrapped as an error token, so the callback receives
     * exactly one call per invoke.
     */
    private fun onError(error: String) {
        bidTokenLoadCallback.onComplete(buildBidTokenError(error))
    }
}
