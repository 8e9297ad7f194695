/*
 * Runs the SDK's one-time start-up and tracks its status for callers that check it or suspend on
 * it. The first call to initialize atomically swaps NOT_INITIALIZED for INITIALIZING, then sets up
 * components, ad measurement, storage cleanup and optional install attribution in that order,
 * ending in INITIALIZED_SUCCESS or, on any thrown error, INITIALIZED_FAILURE. Each status is
 * written to an AtomicReference, which isInitialized reads, and to a StateFlow, which
 * awaitInitializationComplete watches.
 */
package io.adn.sdk.internal.domain.management

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.initSdkComponents
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.model.config.SdkParameterKey
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementInitializer
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal object SdkInitializer {
    private val initializationStatus = AtomicReference(AdnInitializationStatus.NOT_INITIALIZED)
    private val initializationStateFlow =
        MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)

    fun initialize(
        context: Context,
        initializationCallback: AdnInitializationCallback,
    ) {
        Logger.external("Initializing ...")
        val status: AdnInitializationStatus = initialize(context)
        initializationCallback.onCompletion(status)
        Logger.external("Initialization completed: $status")
    }

    fun initialize(context: Context): AdnInitializationStatus {
        // Later calls, whether made while the first is still running or after it failed, return
        // the stored status without rerunning the steps.
        if (wasInitializeAlreadyCalled()) {
            return initializationStatus.get()
        }
        updateAndGetStatus(AdnInitializationStatus.INITIALIZING)
        // The steps run in order, and a throw in any step skips the rest and yields
        // INITIALIZED_FAILURE.
        val result = runCatching {
            initSdkComponents(context)
            AdMeasurementInitializer.initialize(context)
            sdkComponents().storageRepository.cleanup()
            trackInstallAttribution()
        }.map {
            AdnInitializationStatus.INITIALIZED_SUCCESS
        }.onFailure {
            Logger.e("DefaultSdkInitializer", it)
        }
        return result.getOrDefault(AdnInitializationStatus.INITIALIZED_FAILURE)
            .let(::updateAndGetStatus)
    }

    private fun trackInstallAttribution() {
        val shouldTrack =
            externalData()
                .getSdkParameter(SdkParameterKey.ENABLE_SELF_ATTRIBUTION_TRACKING, false)
        // Only an exact true starts tracking; false or any other result skips it.
        if (shouldTrack == true) {
            sdkComponents().createInstallReferrerHandler().trackInstallAttribution()
        }
    }

    /**
     * Returns at once if initialization already finished, since the flow keeps its latest value.
     */
    suspend fun awaitInitializationComplete(): AdnInitializationStatus =
        initializationStateFlow.first {
            it == AdnInitializationStatus.INITIALIZED_FAILURE ||
                it == AdnInitializationStatus.INITIALIZED_SUCCESS
        }

    fun isInitialized(): Boolean =
        initializationStatus.get() == AdnInitializationStatus.INITIALIZED_SUCCESS

    private fun updateAndGetStatus(status: AdnInitializationStatus) =
        status.apply {
            initializationStatus.set(this)
            initializationStateFlow.value = status
        }

    private fun wasInitializeAlreadyCalled() =
        !initializationStatus.compareAndSet(AdnInitializationStatus.NOT_INITIALIZED, AdnInitializationStatus.INITIALIZING)
}
