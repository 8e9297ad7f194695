package io.adn.sdk.publisher

/**
 * Receives the bid token, or an error token when it could not be built.
 */
fun interface AdnBidTokenCallback {
    /**
     * Never null: a failure still calls this, with the error token.
     */
    fun onComplete(bidToken: String)
}
