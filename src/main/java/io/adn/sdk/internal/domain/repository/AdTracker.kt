package io.adn.sdk.internal.domain.repository

/**
 * Hits tracking URLs on the ad server, in the background; a failed hit is not retried.
 */
internal interface AdTracker {
    fun track(urls: List<String>)
}
