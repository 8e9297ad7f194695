/*
 * Loads a VAST ad from the adm markup in FullscreenAdData and shows it through VastActivity,
 * turning that activity's events into FullscreenAd.Listener callbacks. show depends on an earlier
 * successful load, because it reads the vastAd that load stores and reports onShowError when none
 * is stored. load and show both run as coroutines on the given scope, which uses Dispatchers.Main
 * by default, and destroy cancels that scope. Per-event flags make the show, impression,
 * transition, reward, error and dismiss callbacks fire at most once per instance, since nothing
 * resets them, while clicks are forwarded every time.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.ad.vast.helpers.VastAdLoader
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

class VastFullscreenAdImpl(
    private val activity: Activity,
    private val data: FullscreenAdData,
    override var listener: FullscreenAd.Listener?,
    private val loadVast: VastAdLoader,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : FullscreenAd {

    /**
     * Set only by a successful load; null means show has nothing to display.
     */
    private var vastAd: VastAdModel? = null
    private var needShowEvent = true
    private var needImpressionEvent = true
    private var needAdTransitionEvent = true
    private var needAdRewardEvent = true
    private var needDismissEvent = true
    private var needErrorEvent = true

    override fun load(timeout: Duration) {
        scope.launch {
            // Clears any earlier ad first, so a show that runs while this load is still pending
            // reports onShowError instead of showing the previous ad.
            vastAd = null
            // Load Vast Xml
            when (val result = withTimeoutOrNull(timeout) { loadVast(data.adm) }) {
                null -> listener?.onLoadTimeout()
                is Result.Failure -> listener?.onLoadError(result.stringValue())
                is Result.Success -> {
                    vastAd = result.value
                    listener?.onLoad()
                }
            }
        }
    }

    override fun show() {
        scope.launch {
            vastAd?.apply {
                if (needShowEvent) {
                    needShowEvent = false
                    listener?.onShow()
                }
                // The asset config is rebuilt from data on every show call.
                val assetsConfig = VastAdConfig.from(data)
                // Start Vast Activity
                VastActivity.showAd(
                    activity = activity,
                    ad = this,
                    orientation = data.adOrientation?.value,
                    options = assetsConfig,
                    onAdEvent = ::onVastAdEvent
                )
            } ?: listener?.onShowError()
        }
    }

    internal fun onVastAdEvent(event: VastFullscreenAdEvent) {
        when (event) {
            VastFullscreenAdEvent.Impression -> {
                if (needImpressionEvent) {
                    needImpressionEvent = false
                    listener?.onImpression()
                }
            }

            is VastFullscreenAdEvent.AdTransition -> {
                if (needAdTransitionEvent) {
                    needAdTransitionEvent = false
                    listener?.onAdTransition(
                        autoAdTransition = event.autoTransition,
                        assetRenderState = event.assetRenderState
                    )
                }
            }

            // Skip and Complete share one flag, so whichever arrives first grants the reward and
            // the later one is ignored.
            VastFullscreenAdEvent.Skip, VastFullscreenAdEvent.Complete -> {
                if (needAdRewardEvent) {
                    needAdRewardEvent = false
                    listener?.onAdRewarded()
                }
            }

            is VastFullscreenAdEvent.ClickThrough ->
                listener?.onClick(
                    assetType = event.assetType,
                    clickCoordinate = event.clickCoordinate
                )

            is VastFullscreenAdEvent.Error ->
                if (needErrorEvent) {
                    needErrorEvent = false
                    listener?.onShowAssetError(
                        assetType = event.assetType,
                        unrecoverable = event.message
                    )
                }

            VastFullscreenAdEvent.Dismiss -> if (needDismissEvent) {
                needDismissEvent = false
                listener?.onHide()
            }
        }
    }

    override fun destroy() {
        // Once the scope is cancelled, coroutines launched by later load or show calls on it do
        // not run.
        scope.cancel()
    }
}
