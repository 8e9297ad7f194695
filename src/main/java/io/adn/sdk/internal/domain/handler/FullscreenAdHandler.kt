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
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.usecase.RequestFullscreenAdUseCase
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.timeout
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeAdActivity
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdEvent
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bridges the public fullscreen ad API to the loaded ad and its screen. Load is gated by an atomic
 * state: only None or Closed may move to Loading, and only LoadSuccess may move to Shown.
 */
internal class FullscreenAdHandler(
    private val activity: Activity,
    private val adPlacement: AdnAdPlacement,
    private val requestFullscreenAdUseCase: RequestFullscreenAdUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : AdnFullscreenAd {

    private var listener: AdnFullscreenAdListener? = null
    private var loadJob: Job? = null
    private var showJob: Job? = null
    private var adData: FullscreenAdEntity? = null
    private var viewModel: FullscreenAdViewModel? = null
    private var needImpressionEvent: Boolean = true
    private var needDismissEvent: Boolean = true

    private val adState = AtomicReference<AdState>(AdState.None)
    private val loadTimer = Timer()
    private var diagnosticAdLoading = DiagnosticEventBuilder.AdLoading()

    private val uuid = randomUUID()
    override fun getUuid(): String = uuid

    override fun setListener(listener: AdnFullscreenAdListener?) {
        this.listener = listener
    }

    override fun isReady(): Boolean {
        return adState.get() == AdState.LoadSuccess
    }

    override fun load(request: AdnAdRequest) {
        when {
            // This early failure goes through onLoadError, which resets the state to None even
            // when no load was started.
            !request.isValid() -> onLoadError(AdException(AdError.EmptyResponse))
            // The compareAndSet pair makes a second load ignored while Loading, LoadSuccess or
            // Shown, so only one request is in flight per handler.
            adState.compareAndSet(AdState.None, AdState.Loading) ||
                    adState.compareAndSet(AdState.Closed, AdState.Loading) -> {
                requestAd(request)
            }
        }
    }

    private fun requestAd(request: AdnAdRequest) {
        diagnosticAdLoading = DiagnosticEventBuilder.AdLoading()
        diagnosticReporter.reportStart(diagnosticAdLoading)
        loadJob = scope.launch {
            requestFullscreenAdUseCase(adPlacement, request).fold(
                { onRequestAdSuccess(it) },
                { throwable ->
                    Logger.e("FullscreenAdHandler", throwable)
                    onRequestAdFailed(throwable.toAdException())
                },
            )
        }
        loadTimer.start(timeoutInMillis = request.timeout) { onLoadTimeout() }
    }

    private fun onRequestAdSuccess(data: FullscreenAdEntity) {
        // adData is stored before onLoad so the loaded callback can report it.
        adData = data
        onLoad()
    }

    private fun onRequestAdFailed(error: AdException) {
        // A result that arrives after a timeout is dropped.
        if (adState.get() == AdState.Loading) onLoadError(error)
    }

    override fun show() {
        // Show runs once per load; a second call, or a call before LoadSuccess, does nothing.
        if (adState.compareAndSet(AdState.LoadSuccess, AdState.Shown)) {
            adData?.let { showAd(it) }
        }
    }

    override fun destroy() {
        // Releases the ad and its screen; the handler takes no further load.
        adState.set(AdState.Destroyed)
        loadJob?.cancel()
        // Ends the show's event forwarding, which closes its screen.
        showJob?.cancel()
        viewModel?.destroy()
        viewModel = null
        destroyAd()
    }

    /**
     * The scenes load into their views before the screen opens; when the first one cannot, the
     * show fails and the ad stays loaded.
     */
    private fun showAd(ad: FullscreenAdEntity) {
        val viewModel = sdkComponents().createFullscreenAdViewModel(activity, ad, diagnosticReporter)
        this.viewModel = viewModel
        needImpressionEvent = true
        needDismissEvent = true
        showJob = scope.launch {
            if (viewModel.load(activity) is Result.Success<*, *> && viewModel.canShow()) {
                onShow()
                CompositeAdActivity.showAd(activity, viewModel) { event -> onCompositeAdEvent(event) }
            } else {
                viewModel.destroy()
                adState.compareAndSet(AdState.Shown, AdState.LoadSuccess)
                onShowError(AdException(AdError.ShowAdError).toExternalError())
            }
        }
    }

    /**
     * Impression and dismiss reach the listener at most once per show.
     */
    internal fun onCompositeAdEvent(event: CompositeFullscreenAdEvent) {
        when (event) {
            is CompositeFullscreenAdEvent.AdTransition -> Unit

            CompositeFullscreenAdEvent.Dismiss -> if (needDismissEvent) {
                needDismissEvent = false
                onHide()
            }

            CompositeFullscreenAdEvent.Impression -> if (needImpressionEvent) {
                needImpressionEvent = false
                onImpression()
            }

            is CompositeFullscreenAdEvent.ClickThrough -> onClick()
        }
    }

    private fun destroyAd() {
        loadTimer.cancel()
        adData = null
    }

    private fun onLoad() {
        // Only a load still in flight succeeds; the state is set before notifying, so isReady()
        // is already true inside onAdLoaded.
        if (!adState.compareAndSet(AdState.Loading, AdState.LoadSuccess)) return
        loadTimer.cancel()
        listener?.onAdLoaded(adData?.toPublicAdInfo() ?: return)
        diagnosticReporter.reportSuccess(diagnosticAdLoading)
    }

    private fun onLoadTimeout() {
        loadJob?.cancel()
        onLoadError(AdException(AdError.LoadTimeout))
    }

    private fun onLoadError(exception: AdException) {
        // Any load failure returns the state to None so load can be retried.
        adState.set(AdState.None)
        listener?.onAdLoadFailed(exception.toExternalError())
        diagnosticReporter.reportFailure(diagnosticAdLoading, exception)
        destroyAd()
    }

    private fun onShow() {
        listener?.onAdShown(adData?.toPublicAdInfo())
    }

    private fun onShowError(error: AdnAdError) {
        listener?.onAdShowFailed(adData?.toPublicAdInfo(), error)
    }

    private fun onImpression() {
        listener?.onAdImpression(adData?.toPublicAdInfo())
    }

    private fun onClick() {
        listener?.onAdClicked(adData?.toPublicAdInfo())
    }

    private fun onHide() {
        // Closed also allows a new load on this handler.
        adState.set(AdState.Closed)
        listener?.onAdClosed(adData?.toPublicAdInfo())
        // Teardown comes last so the close event still carries the ad's info.
        destroyAd()
    }
}
