package io.voodoo.adn.sdk.internal.service.controller

import io.voodoo.adn.sdk.internal.data.repository.buildBidTokenError
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.service.injector.SdkInjector
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializer
import io.voodoo.adn.sdk.internal.service.manager.sdkInitializerInstance
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds a bid token once the SDK is initialized and reports it to the callback.
 */
internal class BidTokenController(
    private val bidTokenLoadCallback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer = sdkInitializerInstance(),
    private val sdkInjector: SdkInjector = sdkInjectorInstance(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {
    /**
     * The repository is resolved lazily, so the injector is not touched until a token is actually
     * built after initialization.
     */
    private val repository: BidTokenRepository by lazy { sdkInjector.bidTokenRepository }

    /**
     * Runs on the IO scope and returns immediately. The callback fires later from a background
     * thread, not the main thread.
     */
    fun execute(adPlacement: AdnAdPlacement) {
        scope.launch {
            // Suspends until initialization finishes either way. Any status other than success,
            // including a still-pending one, is reported as an init failure.
            when (sdkInitializer.awaitInitializationComplete()) {
                AdnInitializationStatus.INITIALIZED_SUCCESS -> {
                    when (val result = repository.buildBidToken(adPlacement)) {
                        is CallResult.Success -> onSuccess(result.data)
                        is CallResult.Error -> {
                            // Falls back to the generic bid token error text when the exception
                            // carries no message.
                            onError(result.exception.message ?: AdnAdError.BID_TOKEN_ERROR.toString())
                        }
                    }
                }
                else -> {
                    onError(AdnAdError.SDK_INIT_FAILURE.toString())
                }
            }
        }
    }

    private fun onSuccess(response: String) {
        bidTokenLoadCallback.onComplete(response)
    }

    /**
     * Errors still go through onComplete, wrapped as an error token, so the callback receives
     * exactly one call per execute.
     */
    private fun onError(error: String) {
        bidTokenLoadCallback.onComplete(buildBidTokenError(error))
    }
}
