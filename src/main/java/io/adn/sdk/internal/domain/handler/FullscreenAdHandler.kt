package io.voodoo.adn.sdk.internal.service.ad

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.model.AdState
import io.voodoo.adn.sdk.internal.domain.model.toAdnAdError
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalytics
import io.voodoo.adn.sdk.internal.service.constants.Constants
import io.voodoo.adn.sdk.internal.service.controller.RequestAdController
import io.voodoo.adn.sdk.internal.service.injector.SdkInjector
import io.voodoo.adn.sdk.internal.service.injector.sdkInjectorInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializationManager
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializer
import io.voodoo.adn.sdk.open.AdnAd
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdListener
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import java.util.concurrent.atomic.AtomicReference

/**
 * Bridges the public fullscreen ad API to the internal FullscreenAd. Load is gated by an atomic
 * state: only NOT_LOADED or CLOSED may move to LOADING, and only LOADED may move to SHOWN.
 */
internal class FullscreenAdHandler(
    private val activity: Activity,
    private val adPlacement: AdnAdPlacement,
    private val sdkInitializer: SdkInitializer = SdkInitializationManager,
    private val sdkInjector: SdkInjector = sdkInjectorInstance(),
) : AdnFullscreenAd, FullscreenAd.Listener, RequestAdCallback {

    private var listener: AdnFullscreenAdListener? = null
    private var fullScreenAd: FullscreenAd? = null
    private var adData: AdData? = null

    private val adState = AtomicReference(AdState.NOT_LOADED)

    private var loadStartTime: Long? = null
    private var showStartTime: Long? = null

    private val analytics: SdkAnalytics by lazy { sdkInjector.sdkAnalytics }

    override fun setListener(adListener: AdnAdListener?) {
        // The cast throws if a listener of another AdnAdListener type is passed; null clears the
        // listener.
        listener = adListener as AdnFullscreenAdListener?
    }

    override fun isExpired(): Boolean {
        return adState.get() == AdState.CLOSED
    }

    override fun canShow(): Boolean {
        return adState.get() == AdState.LOADED
    }


    override fun load(request: AdnAdRequest) {
        loadStartTime = System.currentTimeMillis()

        when {
            // These early failures go through onLoadError, which resets the state to NOT_LOADED
            // even when no load was started.
            !sdkInitializer.isInitialized() -> onLoadError(AdError.SDK_NOT_INIT)
            !request.isValid() -> onLoadError(AdError.EMPTY_RESPONSE)
            // The compareAndSet pair makes a second load ignored while LOADING, LOADED or SHOWN,
            // so only one request is in flight per handler.
            adState.compareAndSet(AdState.NOT_LOADED, AdState.LOADING) ||
                    adState.compareAndSet(AdState.CLOSED, AdState.LOADING) -> {
                RequestAdController(this).execute(request)
            }
        }
    }

    override fun onRequestAdSuccess(data: AdData) {
        // adData is stored before the ad is built so the load and error analytics below can report
        // it.
        adData = data
        fullScreenAd = FullscreenAd(
            activity = activity,
            fullscreenAdData = FullscreenAdData.from(adPlacement, data),
            listener = this@FullscreenAdHandler,
        )
        fullScreenAd?.load(Constants.LOAD_TIMEOUT)
    }

    override fun onRequestAdFailed(error: AdError) {
        onLoadError(error)
    }

    override fun show() {
        showStartTime = System.currentTimeMillis()
        // Show runs once per load; a second call, or a call before LOADED, does nothing, but the
        // show start time is still overwritten.
        if (adState.compareAndSet(AdState.LOADED, AdState.SHOWN)) {
            fullScreenAd?.show()
        }
    }

    override fun destroy() {
        destroyAd()
    }

    private fun destroyAd() {
        fullScreenAd?.destroy()
        fullScreenAd = null
        adData = null
    }

    override fun onLoad() {
        // Sets the state before notifying, so canShow() is already true inside onAdLoaded.
        adState.set(AdState.LOADED)
        listener?.onAdLoaded(this)

        analytics.trackFullscreenAdLoaded(
            adPlacement = adPlacement,
            adData = adData,
            loadStartTime = loadStartTime,
        )
    }

    override fun onLoadTimeout() {
        onLoadError(AdError.LOAD_TIMEOUT)
    }

    private fun onLoadError(adError: AdError, errorDetail: String? = null) {
        // Any load failure returns the state to NOT_LOADED so load can be retried.
        adState.set(AdState.NOT_LOADED)
        listener?.onAdLoadFailed(this, adError.toAdnAdError())
        // SDK_NOT_INIT is reported to the listener but not to analytics.
        if (adError != AdError.SDK_NOT_INIT) {
            analytics.trackFullscreenAdLoadError(
                adPlacement = adPlacement,
                adData = adData,
                errorMessage = errorDetail.takeUnless { it.isNullOrEmpty() } ?: adError.desc,
                loadStartTime = loadStartTime,
            )
        }
        // Destroying after analytics keeps adData available for the error event.
        destroyAd()
    }

    override fun onLoadError(message: String?) {
        onLoadError(AdError.LOAD_AD_ERROR, message)
    }

    override fun onShow() {
        listener?.onAdShown(this)
    }

    override fun onShowError() {
        listener?.onAdShowFailed(this, AdnAdError.INTERNAL_ERROR)
    }

    override fun onShowAssetError(assetType: AssetType, message: String?) {
        analytics.trackFullscreenAdShowError(
            adPlacement = adPlacement,
            adData = adData,
            errorMessage = message.takeUnless { it.isNullOrEmpty() } ?: AdError.UNKNOWN_AD_ERROR.desc,
            assetType = assetType,
            showStartTime = showStartTime,
        )
    }

    override fun onImpression() {
        listener?.onAdImpression(this)
        analytics.trackFullscreenAdShown(
            adPlacement = adPlacement,
            adData = adData,
        )
    }

    override fun onClick(assetType: AssetType, clickCoordinate: ClickCoordinate?) {
        listener?.onAdClicked(this)
        analytics.trackFullscreenAdClick(
            adPlacement = adPlacement,
            adData = adData,
            assetType = assetType,
            clickCoordinate = clickCoordinate,
            showStartTime = showStartTime,
        )
    }

    override fun onHide() {
        // CLOSED marks the ad expired and also allows a new load on this handler.
        adState.set(AdState.CLOSED)
        listener?.onAdClosed(this)
        analytics.trackFullscreenAdClose(
            adPlacement = adPlacement,
            adData = adData,
            showStartTime = showStartTime,
        )
        // Teardown comes last so the close event still carries adData.
        destroyAd()
    }

    override fun onAdRewarded() {
        // The reward callback is dropped for every placement except REWARDED.
        if (adPlacement != AdnAdPlacement.REWARDED) return // We are only interested in rewarded ads
        listener?.onAdRewarded(this)
    }

    override fun onAdTransition(autoTransition: Boolean, assetRenderState: RenderState) {
        analytics.trackFullscreenAdTransition(
            adPlacement = adPlacement,
            adData = adData,
            autoTransition = autoTransition,
            assetRenderState = assetRenderState,
            showStartTime = showStartTime,
        )
    }
}
