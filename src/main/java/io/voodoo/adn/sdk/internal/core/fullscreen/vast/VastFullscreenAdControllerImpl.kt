/*
 * Coordinates a fullscreen VAST ad: it plays the linear video first, then shows the optional
 * companion or closes the ad, and merges both controllers' events into one event flow. The init
 * block subscribes to each controller, and every event is routed through helper methods that track
 * it with the tracker and re-emit it as a fullscreen event. The boolean flags below ensure that
 * showing the linear video, showing the companion and counting the impression each happen at most
 * once. `show()` starts the sequence, and `destroy()` cancels the scope and releases both
 * controllers.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastError
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionController
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.VastCompanionEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.VastLinearEvent
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.VastAdTracker
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class VastFullscreenAdControllerImpl(
    ad: VastAdModel,
    private val linearController: LinearController,
    private val companionController: CompanionController?,
    private val vastAdConfig: VastAdConfig,
    private val tracker: VastAdTracker = VastAdTracker.from(ad),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : VastFullscreenAdController {

    // /////////////////////////////////////////////////////////////
    // State

    private var linearShown = false
    /**
     * Read by `onComplete`, so a click on the video changes how the ad ends when `forceSkip` is
     * set.
     */
    private var linearClicked = false
    private var companionShown = false
    private var impressionTracked = false

    // /////////////////////////////////////////////////////////////

    private val _event = MutableSharedFlow<VastFullscreenAdEvent>()
    /**
     * A default `MutableSharedFlow` has no replay, so any event emitted while nothing is
     * collecting is lost.
     */
    override val event: Flow<VastFullscreenAdEvent> = _event

    init {
        // The linear video either fails, is skipped or completes, and each of these leads into
        // `showCompanion`. A failure or completion passes `autoTransition` true, and a skip passes
        // false.
        scope.launch {
            linearController.event.collect { event ->
                when (event) {
                    is VastLinearEvent.Error -> {
                        tracker.trackError(VastError.VastLinearError)
                        onEvent(VastFullscreenAdEvent.Error(AssetType.VAST_MAIN, event.message))
                        showCompanion(autoTransition = true)
                    }
                    VastLinearEvent.Displayed -> onImpression()
                    is VastLinearEvent.ClickThrough -> onLinearClickThrough(event.clickCoordinate)
                    VastLinearEvent.Skip -> {
                        onEvent(VastFullscreenAdEvent.Skip)
                        showCompanion(autoTransition = false)
                    }
                    VastLinearEvent.Complete -> onComplete()
                }
            }
        }

        // With no companion controller, this subscription is never created and only the linear
        // events reach the flow.
        companionController?.let {
            scope.launch {
                it.event.collect { event ->
                    when (event) {
                        is VastCompanionEvent.Error -> {
                            tracker.trackError(VastError.VastCompanionError)
                            onEvent(
                                VastFullscreenAdEvent.Error(
                                    AssetType.VAST_COMPANION,
                                    event.message,
                                ),
                            )
                        }
                        // Both assets report Displayed, but `onImpression` counts only the first
                        // successful one.
                        VastCompanionEvent.Displayed -> onImpression()
                        VastCompanionEvent.Dismiss -> {
                            tracker.trackClose()
                            onEvent(VastFullscreenAdEvent.Dismiss)
                        }
                        is VastCompanionEvent.ClickThrough ->
                            onEvent(
                                VastFullscreenAdEvent.ClickThrough(
                                    AssetType.VAST_COMPANION,
                                ),
                            )
                    }
                }
            }
        }
    }

    private suspend fun showLinear() {
        if (linearShown) return
        linearShown = true
        // `show()` returns before the video has started. The companion starts loading only after
        // `linearController.show()` has returned.
        scope.launch {
            linearController.show()
            companionController?.load()
        }
    }

    override suspend fun show() = showLinear()

    override fun destroy() {
        // Cancelling the scope first stops both collectors and any emissions still pending before
        // the controllers are released.
        scope.cancel()
        linearController.destroy()
        companionController?.destroy()
        linearShown = false
        companionShown = false
        linearClicked = false
        impressionTracked = false
    }

    private fun onImpression() {
        if (!impressionTracked) {
            // The flag is set only when the tracker reports success, so a later Displayed event
            // can try again after a failed attempt.
            if (tracker.trackImpression()) {
                impressionTracked = true
                onEvent(VastFullscreenAdEvent.Impression)
            }
        }
    }

    private suspend fun onComplete() {
        onEvent(VastFullscreenAdEvent.Complete)
        // With `forceSkip` true and no click on the video, the ad is dismissed. In every other
        // case, whether `forceSkip` is false or the video was clicked, the companion is shown.
        if (!(vastAdConfig.forceSkip && !linearClicked)) {
            showCompanion(autoTransition = true)
        } else {
            onDismiss()
        }
    }

    private fun onDismiss() {
        companionController?.destroy()
        onEvent(VastFullscreenAdEvent.Dismiss)
    }

    private fun onLinearClickThrough(clickCoordinate: ClickCoordinate) {
        linearClicked = true
        onEvent(VastFullscreenAdEvent.ClickThrough(AssetType.VAST_MAIN, clickCoordinate))
        companionController?.onLinearClickThrough()
    }

    /**
     * Each emission runs in its own coroutine, so callers never suspend waiting on collectors.
     */
    private fun onEvent(event: VastFullscreenAdEvent) = scope.launch { _event.emit(event) }

    private suspend fun showCompanion(autoTransition: Boolean) {
        // Both error and completion can reach this method, but only the first call takes effect.
        if (companionShown) return
        companionShown = true

        val companionRenderingState = companionController?.renderingState()

        // A missing controller and a FAIL state both lead to a dismiss. Any other state shows the
        // companion and then destroys the linear controller.
        if (companionRenderingState != RenderState.FAIL && companionRenderingState != null) {
            scope.launch {
                companionController?.show()
                linearController.destroy()
            }
        } else {
            // No usable companion: close the ad instead
            scope.launch {
                onDismiss()
            }
        }

        // The transition is reported whenever a companion controller exists, including in the FAIL
        // case, and it carries the companion's render state.
        companionRenderingState?.let {
            onEvent(VastFullscreenAdEvent.AdTransition(autoTransition, it))
        }
    }
}
