/*
 * Builds the analytics objects: a lazily created ad tracker and, on request, a diagnostic reporter
 * that is either real or a no-op. The init date, session id and sampling decision are fixed once
 * when the module is constructed. Every real reporter made afterwards shares those values and one
 * lazily built tracker.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.repository.AdTrackerImpl
import io.adn.sdk.internal.data.repository.DiagnosticTrackerImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.diagnostic.NoOpDiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.analytics.DiagnosticAdCache
import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.DiagnosticTracker
import kotlin.random.Random

internal class AnalyticsModuleImpl : AnalyticsModule {
    /**
     * Built only when the first enabled reporter is created, so a no-op module never constructs
     * it.
     */
    private val diagnosticTracker: DiagnosticTracker by lazy {
        DiagnosticTrackerImpl(
            remoteDataSource = SdkInjector.sdkModule.remoteDataSource,
            localDataSource = SdkInjector.sdkModule.localDataSource
        )
    }
    private val sdkInitDate = utcNow()
    private val sdkSessionId = randomUUID()
    /**
     * Decided once at construction. For example, with the default rate of 5, nextInt(100) yields
     * 0..99 and only 0..4 pass, so about 5% of sessions qualify. A rate of 0 never qualifies and
     * 100 or more always does.
     */
    private val isInDiagnosticCohort =
        Random.nextInt(100) < diagnosticSamplingRate()

    override val adTracker: AdTracker by lazy {
        AdTrackerImpl(
            remoteDataSource = SdkInjector.sdkModule.remoteDataSource
        )
    }

    override fun createDiagnosticReporter(): DiagnosticReporter =
        if (isDiagnosticEnabled()) {
            DiagnosticReporterImpl(
                diagnosticTracker = diagnosticTracker,
                diagnosticAdCache = DiagnosticAdCache().also {
                    it.initStartDate = sdkInitDate
                    it.sessionId = sdkSessionId
                }
            )
        } else {
            NoOpDiagnosticReporterImpl()
        }

    /**
     * Verbose logging turns diagnostics on regardless of the sampling result.
     */
    private fun isDiagnosticEnabled() =
        Logger.isVerbose() || isInDiagnosticCohort

    private fun diagnosticSamplingRate() =
        externalData().getSdkParameter(SdkParameterKey.DIAGNOSTIC_SAMPLING_PERCENTAGE, 5)
}
