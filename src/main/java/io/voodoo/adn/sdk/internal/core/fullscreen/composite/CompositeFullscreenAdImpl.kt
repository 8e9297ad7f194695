/*
 * Adapts a composite fullscreen ad controller to the FullscreenAd listener callbacks. Both load
 * and show run as coroutines on scope, which defaults to the main dispatcher. load races the
 * controller's load result against the timeout. show checks canShow, then opens
 * CompositeAdActivity with a callback that sends its events into onCompositeAdEvent. The three
 * need flags make the show, impression and dismiss callbacks fire at most once per instance, and
 * destroy cancels scope so pending load or show work stops.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class CompositeFullscreenAdImpl(
    private val activity: Activity,
    private val adController: CompositeFullscreenAdController,
    override var listener: FullscreenAd.Listener?,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenAd {

    /**
     * These flags are only ever cleared, never reset, so repeated events within one instance are
     * dropped.
     */
    private var needShowEvent: Boolean = true
    private var needImpressionEvent: Boolean = true
    private var needDismissEvent: Boolean = true

    override fun load(timeout: Duration) {
        scope.launch {
            // A null result means the timeout expired and is reported as onLoadTimeout, separately
            // from a Failure returned in time.
            val loadResult = withTimeoutOrNull(timeout) { adController.loadResult() }
            when (loadResult) {
                null -> listener?.onLoadTimeout()
                is Result.Failure -> listener?.onLoadError(loadResult.stringValue())
                is Result.Success -> listener?.onLoad()
            }
        }
    }

    override fun show() {
        scope.launch {
            if (adController.canShow()) {
                // onShow fires before the activity is started, and only on the first successful
                // show call.
                if (needShowEvent) {
                    needShowEvent = false
                    listener?.onShow()
                }
                val orientation = adController.adOrientation()
                CompositeAdActivity.showAd(
                    activity,
                    adController,
                    orientation,
                ) { event -> onCompositeAdEvent(event) }
            } else {
                listener?.onShowError()
            }
        }
    }

    internal fun onCompositeAdEvent(event: CompositeFullscreenAdEvent) {
        when (event) {
            is CompositeFullscreenAdEvent.AdTransition -> {
                // The first argument is always false here; only the render state comes from the
                // event.
                listener?.onAdTransition(false, event.assetRenderState)
            }

            // A dismiss reports the reward and then the hide, as one pair, at most once.
            CompositeFullscreenAdEvent.Dismiss -> if (needDismissEvent) {
                needDismissEvent = false
                listener?.onAdRewarded()
                listener?.onHide()
            }

            CompositeFullscreenAdEvent.Impression -> if (needImpressionEvent) {
                needImpressionEvent = false
                listener?.onImpression()
            }

            is CompositeFullscreenAdEvent.ClickThrough -> listener?.onClick(event.assetType)
        }
    }

    /**
     * Coroutines launched on this cancelled scope afterwards are cancelled at once, so load and
     * show stop having any effect.
     */
    override fun destroy() {
        scope.cancel()
    }
}
