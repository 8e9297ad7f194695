/*
 * Declares the analytics dependencies: one ad tracker property and a factory for diagnostic
 * reporters.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.AdTracker

internal interface AnalyticsModule {
    val adTracker: AdTracker

    fun createDiagnosticReporter(): DiagnosticReporter
}
