/*
 * Requests an ad on a background scope and reports the outcome through RequestAdCallback. The
 * repository call runs on the injected scope, which is IO by default. The result is then handed to
 * the main dispatcher, so callbacks reach the caller there.
 */
package io.voodoo.adn.sdk.internal.service.controller

import io.adn.sdk.publisher.AdnAdRequest
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Requests an ad and reports the result to the callback on the main thread.
 */
internal class RequestAdController(
    private val requestAdCallback: RequestAdCallback,
    private val adRepository: AdRepository = sdkInjectorInstance().adRepository,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
) {

    fun execute(adRequest: AdnAdRequest) {
        scope.launch {
            val result = adRepository.requestAd(adRequest)

            // Switching to Main before the when means both success and failure callbacks arrive on
            // the main thread.
            withContext(Dispatchers.Main) {
                when (result) {
                    is CallResult.Success -> onSuccess(result.data)
                    is CallResult.Error -> onError()
                }
            }
        }
    }

    private fun onSuccess(response: AdData?) {
        when (response) {
            // A successful call with no ad data counts as a failure, so onRequestAdSuccess only
            // receives non-null AdData.
            null -> onError()
            else -> requestAdCallback.onRequestAdSuccess(response = response)
        }
    }

    private fun onError() {
        // Repository errors and empty successes both report PARSE_RESPONSE_ERROR; the contents of
        // CallResult.Error are never inspected.
        requestAdCallback.onRequestAdFailed(error = AdError.PARSE_RESPONSE_ERROR)
    }
}
