/*
 * Serves ad requests by decoding a bid payload string into the domain ad model. Success or failure
 * is wrapped in a CallResult instead of letting exceptions escape.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.adn.sdk.publisher.AdnAdRequest
import io.voodoo.adn.sdk.internal.core.shared.services.jsonParserInstance
import io.voodoo.adn.sdk.internal.data.model.BidResponse
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.logger.AdnLogger

import kotlinx.serialization.json.Json

internal class AdRepositoryImpl(
    private val parser: Json = jsonParserInstance(),
) : AdRepository {
    companion object {
        const val TAG = "AdRepository"
    }

    override suspend fun requestAd(request: AdnAdRequest): CallResult<AdData> {
        // Used as an expression, this when must cover every request subtype, so a new subtype
        // needs a branch here.
        return when (request) {
            is AdnAdRequest.BidRequest -> parseBidPayload(request.bidPayload)
        }
    }

    private fun parseBidPayload(responseString: String?): CallResult<AdData> {
        // A null payload returns an error result at once and is not logged.
        responseString ?: return CallResult.error(Exception("Empty Bid Response"))
        try {
            return CallResult.success(parser.decodeFromString<BidResponse>(responseString).toModel())
        } catch (exception: Exception) {
            AdnLogger.e(
                tag = TAG,
                exception = exception,
            )
            return CallResult.error(exception)
        }
    }

}
