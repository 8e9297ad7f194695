package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Reports the start, success and failure of the SDK's steps to the ad server.
 */
internal interface DiagnosticReporter {
    /**
     * Placement and bid are stored, not sent. They tag the events reported afterwards.
     */
    fun updateAdPlacement(adPlacement: AdnAdPlacement)

    fun updateBidInfo(bidResponse: BidResponse)

    fun reportStart(event: DiagnosticEventBuilder)

    fun reportSuccess(event: DiagnosticEventBuilder)

    /**
     * The error's code and message are sent along with the step's tags.
     */
    fun reportFailure(event: DiagnosticEventBuilder, error: AdException)
}
