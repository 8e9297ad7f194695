package io.adn.sdk.internal.domain.repository

/**
 * Hits tracking URLs on the ad server, in the background; a failed hit is not retried.
 */
internal interface AdTracker {
    /**
     * Answers whether the hits were sent off; their outcome comes later, in the background.
     */
    fun track(urls: List<String>): Boolean
}
