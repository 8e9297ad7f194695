package io.adn.sdk.internal.thirdparty.omsdk

import android.content.Context
import com.iab.omid.library.voodooio.Omid
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Initializes the OpenMeasurement SDK (Omid). Safe to call from any thread and will execute on the main thread.
 * Additionally, this component will fetch the OMSDK JavaScript file in the background.
 */
internal object AdMeasurementInitializer {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later initialize calls
     * and the JS fetch can still run.
     */
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * Activates the OMSDK, then fetches the OMSDK JavaScript file in the background.
     * Failures are reported to the diagnostic reporter.
     */
    fun initialize(context: Context) {
        // Omid.activate runs on the main thread. The JS fetch is launched only after activation
        // returns without throwing, so an activation failure also skips the fetch.
        scope.launch(Dispatchers.Main) {
            runCatching {
                Omid.activate(context)
                fetchOmSdkJs()
            }.onFailure { throwable ->
                sdkComponents().createDiagnosticReporter().reportFailure(DiagnosticEventBuilder.OmidSdkInit(), throwable.toAdException())
            }
        }
    }

    /**
     * Fetches the OMSDK JavaScript file on the IO dispatcher.
     */
    private fun fetchOmSdkJs() {
        // The fetch runs apart from the init coroutine. Its failure is reported as its own
        // diagnostic event and never reaches the init failure handler.
        scope.launch(Dispatchers.IO) {
            runCatching {
                fetchOmSdkJsBody()
            }.onFailure { throwable ->
                // Report the failure but do not rethrow the exception.
                sdkComponents().createDiagnosticReporter().reportFailure(DiagnosticEventBuilder.OmidSdkJsFetch(), throwable.toAdException())
            }
        }
    }
}

/** Length of time to cache the OMSDK JavaScript file ([OMID_SDK_JS_URL]), after which it will need to be fetched */
private const val SEVEN_DAYS_TTL = 86_400_000 * 7L

/**
 * Fetches the OMSDK JavaScript file into the cache unless a copy younger than seven days is there.
 */
internal suspend fun fetchOmSdkJsBody() {
    sdkComponents().fetchOmSdkJsUseCase()(OMID_SDK_JS_URL, SEVEN_DAYS_TTL)
}
