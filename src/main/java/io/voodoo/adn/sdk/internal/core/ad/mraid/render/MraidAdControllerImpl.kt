package io.voodoo.adn.sdk.internal.core.ad.mraid.render

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidBridge
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidBridgeImpl
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidJsCommand
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidViewVisualMetricsTracker
import io.voodoo.adn.sdk.internal.core.ad.mraid.helpers.MraidWebView
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidViewState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.ui.attachWithMatchParent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class MraidAdControllerImpl(
    private val context: Context,
    private val placementType: MraidPlacementType,
    private val visualMetricsTracker: MraidViewVisualMetricsTracker = MraidViewVisualMetricsTracker(
        context,
    ),
    private val mraidBridge: MraidBridge = MraidBridgeImpl(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : MraidAdController {
    private val adViewContainer = FrameLayout(context)
    private var loadResult: Result<Unit, String>? = null
    private var mraidAdView: MraidWebView? = null
    private var mraidViewState: MraidViewState = MraidViewState.Loading

    private val _event = MutableSharedFlow<MraidAdControllerEvent>()
    override val event: Flow<MraidAdControllerEvent> = _event

    /**
     * Emission is launched on the scope because the shared flow has no buffer and emit suspends
     * until collectors take it; after destroy cancels the scope, events are dropped.
     */
    private fun onEvent(event: MraidAdControllerEvent) = scope.launch { _event.emit(event) }

    override suspend fun load(content: String, option: MraidAdLoadOption): Result<Unit, String> {
        // A fresh WebView is attached before the bridge loads, so the content goes into the new
        // view and any earlier result is cleared.
        prepareAdViewToLoad(option)
        return mraidBridge.load(content).apply { onLoadComplete(this) }
    }

    override fun isLoaded() = loadResult is Result.Success

    override fun show() {
        // show() does nothing unless the last load succeeded, so no impression is sent for a
        // failed or pending load.
        if (isLoaded().not()) return

        // Command and metrics listeners start only on show, so commands sent while loaded but not
        // shown are not handled here.
        prepareAdViewForDisplay()
        setAdViewVisibility(isVisible = true)
        onEvent(MraidAdControllerEvent.Impression)
    }

    override fun adView(): FrameLayout {
        return adViewContainer
    }

    override fun setTag(value: String) {
        adViewContainer.tag = value
    }

    override fun destroy() {
        try {
            // The scope is cancelled first so no collector pushes into the bridge or tracker while
            // they are torn down; any teardown error is swallowed so destroy can be called more
            // than once.
            scope.cancel()
            visualMetricsTracker.destroy()
            mraidAdView?.destroy()
            mraidAdView = null
            mraidBridge.destroy()
        } catch (ignore: Throwable) {
        }
    }

    private fun prepareAdViewToLoad(option: MraidAdLoadOption) {
        mraidViewState = MraidViewState.Loading
        loadResult = null
        mraidAdView?.apply {
            adViewContainer.removeView(this)
            destroy()
        }

        MraidWebView(context).apply {
            id = ViewCompat.generateViewId()

            visualMetricsTracker.attachView(this)
            mraidBridge.attachView(this)
            attachWithMatchParent(adViewContainer)
            mraidAdView = this
        }
    }

    private fun prepareAdViewForDisplay() {
        startListeningToMraidJsCommands()
        startListeningToVisualMetricsChanges()
    }

    private fun onLoadComplete(result: Result<Unit, String>) {
        // Only the first result per load is kept; prepareAdViewToLoad resets it to null, so a
        // repeated completion cannot overwrite it.
        if (loadResult != null) return
        loadResult = result

        // Defaults mraid properties on success
        if (result is Result.Success) {
            // Supports, placement type, viewable, screen metrics and the default state are sent
            // before ready, so the creative sees them once its ready listener fires.
            setMraidSettings()
        }
        // The view stays invisible after load on success and failure alike; only show() makes it
        // visible.
        setAdViewVisibility(false)
    }

    private fun setMraidSettings() {
        // TODO: See later
        // Setting the MraidSupports property. Your MRAID controller must inform the ad which
        // features your SDK supports. Based on these features, the ad will choose how to render
        // its content.
        mraidBridge.sendMraidSupports(
            sms = false,
            tel = false,
            calendar = false,
            storePicture = false,
            inlineVideo = false,
        )

        // Action - The MRAID controller sets the placementType property to the appropriate value.
        mraidBridge.sendMraidPlacementType(placementType)

        // Action - The MRAID controller must inform the ad whether the ad container is onscreen or
        // offscreen (and sends update events if that status changes). The notification is
        // accomplished by setting the MRAID viewable property to true or false.
        // For example, once an MRAID compliant ad unit has been successfully loaded, the
        // MRAID controller sets viewable to true and fires the corresponding change event.
        mraidBridge.sendMraidIsViewable(isViewable = true)

        // Action - The MRAID controller must inform the ad of information about the device screen
        // size, as known to the controller (in case the ad wants to deliver a creative that
        // fits the device well). This information is used to set the MRAID screenSize property.
        mraidBridge.sendMraidScreenMetrics(visualMetricsTracker.screenMetrics())

        // Action - The MRAID controller must inform the ad of its ad container's
        // default position and size relative to the screen.
        // TODO: See later
        // Default position & size is not being updated. See mraidState

        // Action - The MRAID controller must inform ad of the ad container's current position
        // and size (if it changes, plus fire the appropriate change event).
        // TODO: See later

        // Action - Set the state property to 'default'.
        setMraidViewState(MraidViewState.Default)

        // Action - fires ready event. Any MRAID ad can use this to ensure that the MRAID API is
        // available.
        mraidBridge.sendMraidReady()
    }

    private fun setAdViewVisibility(isVisible: Boolean) {
        if (isVisible) {
            mraidAdView?.visibility = View.VISIBLE
            adViewContainer.visibility = View.VISIBLE
        } else {
            mraidAdView?.visibility = View.INVISIBLE
            adViewContainer.visibility = View.INVISIBLE
        }
    }

    private fun startListeningToVisualMetricsChanges() {
        // Interstitials skip viewable and screen-metrics updates and keep the values sent at load.
        if (placementType == MraidPlacementType.Interstitial) return

        // Viewable changed
        visualMetricsTracker
            .visibilityEvent
            .onEach { isViewable -> mraidBridge.sendMraidIsViewable(isViewable) }
            .launchIn(scope)

        // Screen metrics changed
        visualMetricsTracker
            .screenMetricsEvent
            .onEach { event -> mraidBridge.sendMraidScreenMetrics(event.value) }
            .launchIn(scope)
    }

    private fun startListeningToMraidJsCommands() {
        mraidBridge
            .mraidJsCommands
            .onEach { command ->
                if (visualMetricsTracker.isVisible) {
                    // Commands are acted on only while the tracker reports the view visible;
                    // otherwise every command, not just open, gets the error below.
                    when (command) {
                        MraidJsCommand.Close -> handleMraidJsCommandClose()
                        is MraidJsCommand.Expand -> handleMraidJsCommandExpand(command)
                        is MraidJsCommand.Open -> handleMraidJsCommandOpen(command)
                        is MraidJsCommand.Resize -> handleMraidJsCommandResize(command)
                        is MraidJsCommand.SetOrientationProperties -> handleMraidJsCommandOrientation(
                            command,
                        )

                        is MraidJsCommand.PlayVideo -> handlePlayVideo(command)
                    }
                } else {
                    // Well, fire a mraidError
                    fireMraidJsCommandError(command, "Can't open links when mraid container is not visible to the user")
                }
            }
            .launchIn(scope)
    }

    private fun handleMraidJsCommandOpen(command: MraidJsCommand.Open) = onEvent(MraidAdControllerEvent.ClickThrough(command.url))

    private fun handleMraidJsCommandClose() {
        if (mraidAdView == null) return

        // Close from Default hides the ad and dismisses it; from Resized or Expanded it only
        // returns to Default without dismissing. Loading and Hidden ignore it.
        if (mraidViewState == MraidViewState.Default) {
            setMraidViewState(MraidViewState.Hidden)
            onEvent(MraidAdControllerEvent.Dismiss)
        } else if (mraidViewState == MraidViewState.Resized || mraidViewState == MraidViewState.Expanded) {
            setMraidViewState(MraidViewState.Default)
        }
        // TODO: handle landing page close here too
    }

    private fun handleMraidJsCommandExpand(command: MraidJsCommand.Expand) {
        if (mraidAdView == null) {
            fireMraidJsCommandError(
                command,
                "Unable to expand after the WebView is destroyed",
            )
            return
        }
        // Interstitials and ads not in Default or Resized ignore expand silently, without an
        // error.
        if (placementType == MraidPlacementType.Interstitial) return
        if (mraidViewState != MraidViewState.Default && mraidViewState != MraidViewState.Resized) return

        // TODO: Also send window size & max window size
        setMraidViewState(MraidViewState.Expanded)
    }

    private fun handleMraidJsCommandResize(command: MraidJsCommand.Resize) {
        if (mraidAdView == null) {
            fireMraidJsCommandError(
                command,
                "Unable to resize after the WebView is destroyed",
            )
            return
        }
        // Resize is ignored before the ad is ready or after it is hidden; expanded and
        // interstitial ads get an explicit error instead.
        if (mraidViewState == MraidViewState.Loading || mraidViewState == MraidViewState.Hidden) return
        if (mraidViewState == MraidViewState.Expanded) {
            fireMraidJsCommandError(
                command,
                "Not allowed to resize from an already expanded ad",
            )
            return
        }
        if (placementType == MraidPlacementType.Interstitial) {
            fireMraidJsCommandError(
                command,
                "Not allowed to resize from an interstitial ad",
            )
            return
        }

        // TODO: Check resize params and if gesture is detected
        // TODO: Implement something
        setMraidViewState(MraidViewState.Resized)
    }

    private fun handleMraidJsCommandOrientation(command: MraidJsCommand.SetOrientationProperties) {
        // TODO: Implement something
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    private fun handlePlayVideo(command: MraidJsCommand.PlayVideo) {
        // TODO: Implement something
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    private fun fireMraidJsCommandError(
        command: MraidJsCommand,
        msg: String,
    ) {
        mraidBridge.sendMraidError(command, msg)
    }

    private fun setMraidViewState(state: MraidViewState) {
        // The local state is set before notifying the bridge so the close, expand and resize
        // checks see the value the ad was told.
        mraidViewState = state
        mraidBridge.sendMraidViewState(state)
    }

    private companion object {
        const val HTML_LOADING_SCREEN_DELAY = 1500L
    }
}
