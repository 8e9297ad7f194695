package io.voodoo.adn.sdk.open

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
}
