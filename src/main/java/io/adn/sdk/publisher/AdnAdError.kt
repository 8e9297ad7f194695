package io.adn.sdk.publisher

/**
 * An error reported to the publisher, with a code and a readable message.
 */
sealed class AdnAdError(val errorCode: Int, val errorMessage: String) {
    /**
     * Fixed codes 1 to 3; AdFailure carries the code of the internal error instead.
     */
    data object SdkNotInitialized : AdnAdError(1, "The SDK is not initialized")

    data object SdkInitFailure : AdnAdError(2, "The SDK failed to initialize")

    data object BidTokenError : AdnAdError(3, "The bid token could not be built")

    /**
     * An ad failed to load or show; the code and message come from the SDK's internal error.
     */
    class AdFailure(errorCode: Int, errorMessage: String) : AdnAdError(errorCode, errorMessage) {
        /**
         * Written by hand, since a plain class gets no generated toString, unlike the data
         * objects.
         */
        override fun toString(): String = "AdFailure(errorCode=$errorCode, errorMessage=$errorMessage)"
    }
}
