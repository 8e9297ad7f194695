/*
 * Loads a native ad in two stages on the given scope, which defaults to the main dispatcher:
 * metadata first, then assets, then a view model that renders the ad and reports impressions and
 * clicks. An atomic AdState guards each transition. Load moves None to Loading, asset success
 * moves Loading to LoadSuccess, and failure or timeout moves Loading to LoadFailure and then
 * Destroyed, so whichever of these fires first wins and later results are dropped. The listener
 * hears onAdMetadataLoaded, then onAdLoaded or onAdLoadFailed, then click and impression events.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.Timer
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.error.toExternalError
import io.adn.sdk.internal.domain.model.ad.AdState
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.toAdInfo
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.ui.nativead.MetadataAdRenderer
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.timeout
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handler for native ad internal domain logic.
 */
internal class NativeAdHandler(
    private val activity: Activity,
    private val loadNativeAdMetadataUseCase: LoadNativeAdMetadataUseCase,
    private val loadNativeAdAssetsUseCase: LoadNativeAdAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : AdnNativeAd {
    /**
     * Starts at None; the compareAndSet calls below let load run once and let only one of success,
     * failure or timeout end the load.
     */
    private val adState = AtomicReference<AdState>(AdState.None)
    /**
     * Started in load with the request timeout and cancelled by whichever of onAdLoaded or
     * onAdLoadFailed wins the state change.
     */
    private val loadTimer = Timer()
    /**
     * One builder shared by reportStart, reportSuccess and reportFailure, so all three describe
     * the same load attempt.
     */
    private val diagnosticAdLoading = DiagnosticEventBuilder.AdLoading()

    private var listener: AdnNativeAdListener? = null
    private var adInfo: AdnAdInfo? = null
    private var viewModel: NativeAdViewModel? = null
    /**
     * Null until metadata arrives, then a MetadataAdRenderer, then replaced by the view model once
     * assets load.
     */
    private var adnNativeAdRenderer: AdnNativeAdRenderer? = null
    override fun isReady(): Boolean = adState.get() == AdState.LoadSuccess

    override fun setListener(listener: AdnNativeAdListener?) {
        this.listener = listener
    }

    /**
     * Generated once per instance, so getUuid returns the same value for the handler's whole
     * lifetime.
     */
    private val uuid = randomUUID()
    override fun getUuid(): String = uuid

    /**
     * Starts loading a native ad with the given request.
     *
     * This method proceeds only if the current state is [AdState.None] and transitions to
     * [AdState.Loading].
     */
    override fun load(request: AdnAdRequest) {
        // A second call, or a call after failure or destroy, finds a state other than None and
        // does nothing.
        if (adState.compareAndSet(AdState.None, AdState.Loading)) {
            Logger.external("Loading Native ad...")

            scope.launch {
                loadNativeAdMetadataUseCase(request).fold(
                    { onAdMetadataLoaded(it) },
                    { throwable ->
                        Logger.e(
                            loggerTag = "NativeAdHandler",
                            error = throwable
                        )
                        onAdLoadFailed(throwable.toAdException())
                    }
                )
            }

            // If the timer fires while the state is still Loading, the load fails with
            // LoadTimeout; otherwise the compareAndSet in onAdLoadFailed drops it.
            loadTimer.start(timeoutInMillis = request.timeout) {
                onAdLoadFailed(AdException(AdError.LoadTimeout))
            }
            diagnosticReporter.reportStart(diagnosticAdLoading)
        }
    }

    /**
     * Dropped once the load timed out, failed or was destroyed.
     */
    private fun onAdMetadataLoaded(nativeAdMetadata: NativeAdMetadata) {
        // State is only read here: the ad stays Loading while assets load, so the timer can still
        // fail it.
        if (adState.get() != AdState.Loading) return
        val adInfo = nativeAdMetadata.toAdInfo()
        this.adInfo = adInfo
        // Lets the publisher render from metadata before assets are ready.
        this.adnNativeAdRenderer = MetadataAdRenderer(nativeAdMetadata)

        scope.launch {
            loadNativeAdAssetsUseCase(nativeAdMetadata).fold(
                { onAdLoaded(it) },
                { throwable ->
                    Logger.e(
                        loggerTag = "NativeAdHandler",
                        error = throwable
                    )
                    onAdLoadFailed(throwable.toAdException())
                }
            )
        }

        // Reports metadata-based info; onAdLoaded later passes info rebuilt from the full entity.
        listener?.onAdMetadataLoaded(adInfo)
    }

    private fun onAdLoaded(ad: NativeAdEntity) {
        // A late asset result after a timeout, failure or destroy finds a state other than Loading
        // and is dropped.
        if (adState.compareAndSet(AdState.Loading, AdState.LoadSuccess)) {
            loadTimer.cancel()

            val viewModel = sdkComponents().createNativeAdViewModel(
                activity = activity,
                ad = ad,
                diagnosticReporter = diagnosticReporter
            )
            this.viewModel = viewModel
            // From here renderingInfo returns the view model instead of the metadata renderer.
            this.adnNativeAdRenderer = viewModel

            val adInfo = ad.toPublicAdInfo()
            this.adInfo = adInfo
            listener?.onAdLoaded(adInfo)

            diagnosticReporter.reportSuccess(diagnosticAdLoading)
            Logger.external("Native ad loaded successfully")

            // Collect events from ViewModel
            collectAdEvents()
        }
    }

    /**
     * Collects events from the NativeAdViewModel and forwards them to the listener.
     *
     * Events are emitted by the ViewModel (Impression, ClickThrough) and forwarded
     * to the corresponding [AdnNativeAdListener] callbacks.
     */
    private fun collectAdEvents() {
        // Without a view model there are no events to forward.
        val adEvent = viewModel?.adEvent ?: return
        scope.launch {
            adEvent.collect { event -> onAdEvent(event) }
        }
    }

    internal fun onAdEvent(event: NativeAdEvent) {
        when (event) {
            // Events carry the adInfo stored at load success; with no listener set, the event is
            // dropped.
            NativeAdEvent.ClickThrough -> listener?.onAdClicked(adInfo)
            NativeAdEvent.Impression -> listener?.onAdImpression(adInfo)
        }
    }

    private fun onAdLoadFailed(exception: AdException) {
        // Only a Loading ad can fail, so errors arriving after success or destroy are ignored.
        if (adState.compareAndSet(AdState.Loading, AdState.LoadFailure)) {
            loadTimer.cancel()

            listener?.onAdLoadFailed(exception.toExternalError())
            diagnosticReporter.reportFailure(diagnosticAdLoading, exception)
            Logger.external("Failed to load Native ad: ${exception.error.code}")

            // Failure ends in Destroyed, so this instance can never be loaded again.
            destroy()
        }
    }

    override fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        // Does nothing until assets have loaded and a view model exists, or after destroy.
        viewModel?.prepareForInteraction(interactionHandler)
    }

    /**
     * Returns the rendering information for this native ad, which includes the
     * assets and metadata for rendering the ad in its designated native ad layout.
     *
     * @return An instance of AdnNativeAdRenderer containing the rendering data, or null if
     * no ad metadata has been loaded yet.
     */
    override fun renderingInfo(): AdnNativeAdRenderer? = adnNativeAdRenderer

    /**
     * Destroys the current instance.
     *
     * Destroys and releases the view model, if any.
     **/
    override fun destroy() {
        // Repeated calls do nothing; destroying while Loading makes pending success, failure and
        // timeout callbacks return early because the state is no longer Loading.
        if (adState.get() != AdState.Destroyed) {
            adState.set(AdState.Destroyed)
            viewModel?.destroy()
            this.viewModel = null
        }
    }
}
