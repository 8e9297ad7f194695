package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import kotlinx.serialization.json.Json

/**
 * Decodes the ad server's JSON: the bid response, then the native markup of its bid. JSON that
 * does not decode fails as a parse error.
 */
internal class AdJsonParser(private val json: Json) {
    /**
     * The result is the decoded bid response; malformed or mismatched JSON throws instead of
     * returning.
     */
    fun parseBidResponse(payload: String): BidResponseDto = decode(payload)

    fun parseNativeAdContent(adm: String): NativeAdDto = decode(adm)

    /**
     * Every decoding failure becomes ParseResponseError, carrying the underlying message.
     */
    private inline fun <reified T> decode(text: String): T =
        runCatching { json.decodeFromString<T>(text) }
            .getOrElse { throw AdException(AdError.ParseResponseError, it.message) }
}
