/*
 * Keeps the current placement and bid id in the shared DiagnosticAdCache and stamps them, with the
 * session id and init date, onto every event. A report builds its event at once on the calling
 * thread, so the cache values at the moment of the call are the ones sent. It then sends the event
 * on the IO dispatcher without waiting. Update calls must come before the reports that should
 * carry their values.
 */
package io.adn.sdk.internal.domain.diagnostic

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.DiagnosticTracker
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends one event per report, named after the step and its outcome, in the background; a failed
 * send is only logged.
 */
internal class DiagnosticReporterImpl(
    private val diagnosticTracker: DiagnosticTracker,
    private val diagnosticAdCache: DiagnosticAdCache,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : DiagnosticReporter {
    override fun updateAdPlacement(adPlacement: AdnAdPlacement) {
        diagnosticAdCache.adPlacement = adPlacement.value
    }

    override fun updateBidInfo(bidResponse: BidResponse) {
        diagnosticAdCache.bidId = bidResponse.extras.id
    }

    /**
     * The event name is the builder's name plus the outcome; a builder named load gives
     * load_start.
     */
    override fun reportStart(event: DiagnosticEventBuilder) = report(event, "start", emptyMap())

    override fun reportSuccess(event: DiagnosticEventBuilder) = report(event, "success", emptyMap())

    /**
     * The error tags are merged after the builder's tags, so on a key clash the error's value
     * wins.
     */
    override fun reportFailure(event: DiagnosticEventBuilder, error: AdException) =
        report(event, "failure", mapOf("error_code" to error.error.code, "error_message" to error.message))

    private fun report(event: DiagnosticEventBuilder, outcome: String, tags: Map<String, Any?>) {
        // The id and creation date are new for each call, so two reports of the same step are
        // separate events.
        val diagnosticEvent = DiagnosticEvent(
            id = randomUUID(),
            creationDate = utcNow(),
            name = "${event.name}_$outcome",
            sdkInitDate = diagnosticAdCache.initStartDate,
            sdkSessionId = diagnosticAdCache.sessionId,
            adPlacement = diagnosticAdCache.adPlacement,
            bidId = diagnosticAdCache.bidId,
            tags = event.tags + tags,
        )
        // runCatching catches a failed send and only logs it, and the SupervisorJob keeps one
        // failure from cancelling other sends.
        scope.launch {
            runCatching { diagnosticTracker.track(diagnosticEvent) }
                .onFailure { Logger.e("DiagnosticReporter", it) }
        }
    }
}
