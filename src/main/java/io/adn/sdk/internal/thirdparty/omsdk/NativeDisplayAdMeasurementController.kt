/*
 * Forwards each measurement call to the OMID native session provider and adds diagnostic reports
 * around session creation and start. Those two calls catch any failure and report it under the
 * given scene type instead of throwing. The other calls pass straight through and rely on the
 * provider's own handling of a missing session.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

/**
 * A class that holds a reference to a native display ad session which will be instantiated when the ad session
 * is created.
 */
internal class NativeDisplayAdMeasurementController(
    private val omidNativeSessionProvider: OmidNativeSessionProvider,
    private val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) : AdMeasurementController {

    /**
     * A failure here leaves the provider's active session as it was, so it is reported under this
     * scene rather than stopping the caller.
     */
    override fun createAdSession(sceneType: String) {
        runCatching {
            omidNativeSessionProvider.createNativeAdSession(
                adMeasurementVerificationResources = adMeasurementVerificationResources,
            )
        }.onFailure { throwable ->
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.OmidSession(sceneType), throwable.toAdException())
        }
    }

    override fun registerAdSessionView(view: View) {
        omidNativeSessionProvider.registerAdSessionView(view)
    }

    /**
     * The start report comes after the provider call, so a throw, such as no session having been
     * created, produces only a failure report and never a start or success.
     */
    override fun startAdSession(sceneType: String) {
        runCatching {
            omidNativeSessionProvider.startSession()
            diagnosticReporter.reportStart(DiagnosticEventBuilder.OmidSession(sceneType))
        }.onSuccess {
            diagnosticReporter.reportSuccess(DiagnosticEventBuilder.OmidSession(sceneType))
        }.onFailure { throwable ->
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.OmidSession(sceneType), throwable.toAdException())
        }
    }

    override fun trackImpression() {
        omidNativeSessionProvider.trackImpression()
    }

    override fun trackAdLoad() {
        omidNativeSessionProvider.trackAdLoad()
    }

    override fun stopSession() {
        omidNativeSessionProvider.stopSession()
    }
}
