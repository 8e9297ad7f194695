/*
 * Implements DiagnosticReporter by doing nothing: no cache is updated and no event is built or
 * sent. Callers can therefore report without checking which reporter they hold, and placement or
 * bid updates are dropped too.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Used for sessions outside the diagnostic cohort: reports nothing.
 */
internal class NoOpDiagnosticReporterImpl : DiagnosticReporter {
    override fun updateAdPlacement(adPlacement: AdnAdPlacement) = Unit

    override fun updateBidInfo(bidResponse: BidResponse) = Unit

    override fun reportStart(event: DiagnosticEventBuilder) = Unit

    override fun reportSuccess(event: DiagnosticEventBuilder) = Unit

    override fun reportFailure(event: DiagnosticEventBuilder, error: AdException) = Unit
}
