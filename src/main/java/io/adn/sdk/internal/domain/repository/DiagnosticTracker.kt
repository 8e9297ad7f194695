package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent

internal interface DiagnosticTracker {
    /**
     * Sends [event] to the ad server.
     */
    suspend fun track(event: DiagnosticEvent)
}
