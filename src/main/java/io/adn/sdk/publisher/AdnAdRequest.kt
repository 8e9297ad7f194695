package io.adn.sdk.publisher

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from renaming or removing this public API type.
 */
@Keep
sealed class AdnAdRequest {
    abstract fun isValid(): Boolean
    abstract val placementId: String?

    companion object {
        @JvmStatic
        fun bidRequest(
            placementId: String?,
            bidPayload: String?
        ): BidRequest = BidRequest(placementId, bidPayload)
    }

    /**
     * placementId may be null and is not checked; only bidPayload decides validity.
     */
    data class BidRequest(
        override val placementId: String?,
        /** bid token from bid token api **/
        val bidPayload: String?,
    ) : AdnAdRequest() {
        override fun isValid(): Boolean {
            // Both null and "" count as invalid, since a bid request needs a token.
            return !bidPayload.isNullOrEmpty()
        }
    }

    /**
     * The SDK fetches the bid for [placement] from the ad server itself.
     */
    data class AdBidFetchRequest(
        val placement: AdnAdPlacement,
    ) : AdnAdRequest() {
        override val placementId: String? = null

        override fun isValid(): Boolean = true
    }
}

/**
 * Time in milliseconds that a load may take before it fails with a load timeout.
 */
val AdnAdRequest.timeout: Long
    get() = 30_000L
