package io.adn.sdk.internal.domain.model.analytics

/**
 * What a diagnostic reporter knows about its session and ad, stamped on every event it sends.
 */
internal class DiagnosticAdCache {
    var initStartDate: String? = null
    var sessionId: String? = null
    var adPlacement: String? = null
    /**
     * All four fields start as null and stay null until set.
     */
    var bidId: String? = null
}
