package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.PlaybackProgress
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastLinearModel
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.IconVastTracker
import io.voodoo.adn.sdk.internal.core.ad.vast.tracker.LinearVastTracker
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Bridges a linear VAST renderer to tracking, link opening and an event flow; the renderer is
 * initialised with this controller on construction.
 */
internal class LinearControllerImpl(
    private val linear: VastLinearModel,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastAdConfig: VastAdConfig,
    private val tracker: LinearVastTracker = LinearVastTracker.from(tracking = linear.tracking),
    private val iconTracker: IconVastTracker = IconVastTracker.from(iconResource = linear.icon),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : LinearController {
    override var playerPositionMillis: Int = 0
        private set
    private var clickTracked: Boolean = false
    private var isSkipped: Boolean = false
    /**
     * Events are emitted on the scope; once destroy cancels it, later events are dropped.
     */
    private fun onEvent(event: VastLinearEvent) = scope.launch { _event.emit(event) }

    private val _event = MutableSharedFlow<VastLinearEvent>()
    override val event: Flow<VastLinearEvent> = _event

    private val assetUri = linear.networkMediaResource
    private val _isPlaying: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    init {
        renderer.init(vastAdConfig, this)
    }

    override suspend fun show() {
        renderer.show(linear)
    }

    override fun destroy() {
        runCatching {
            scope.cancel()
            renderer.destroy()
            clickTracked = false
        }
    }

    override fun onMuteChange(mute: Boolean) {
        if (mute) {
            tracker.trackMute(playerPositionMillis, assetUri)
        } else {
            tracker.trackUnMute(playerPositionMillis, assetUri)
        }
    }

    /**
     * The icon click is tracked and opened only when the icon has a click-through URL.
     */
    override fun onIconClick() {
        linear.icon?.clickThroughUrl?.let { url ->
            iconTracker.trackClick(playerPositionMillis, assetUri)
            externalLinkHandler.open(url)
        }
    }

    override fun onIconDisplayed() {
        iconTracker.trackView(playerPositionMillis, assetUri)
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(vastAdConfig.privacyUrl)
    }

    override fun onSkip() {
        isSkipped = true
        tracker.trackSkip(playerPositionMillis, assetUri)
        onEvent(VastLinearEvent.Skip)
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
        if (isPlaying) {
            tracker.trackResume(playerPositionMillis, assetUri)
        } else {
            tracker.trackPause(playerPositionMillis, assetUri)
        }
    }

    override fun onError(error: String) {
        onEvent(VastLinearEvent.Error(message = error))
    }

    override fun onDisplayed() {
        onEvent(VastLinearEvent.Displayed)
    }

    /**
     * The click tracker fires once per controller, but the link opens and a ClickThrough event is
     * emitted on every click; nothing happens without a click-through URL.
     */
    override fun onClickThrough(clickCoordinate: ClickCoordinate?) {
        linear.clickThroughUrl?.let { url ->
            if (!clickTracked) {
                tracker.trackClick(playerPositionMillis, assetUri)
                clickTracked = true
            }
            externalLinkHandler.open(url)
            onEvent(VastLinearEvent.ClickThrough(clickPosition = clickCoordinate))
        }
    }

    /**
     * Finished reports the total duration as both position and duration, e.g. 15000 ms gives
     * 15000/15000, so the final quartile can be tracked.
     */
    override fun onProgress(progress: PlaybackProgress?) {
        if (progress == null) return
        val (progressInt, durationInt) = when (progress) {
            is PlaybackProgress.Finished -> {
                val duration = progress.totalDurationMillis.toInt()
                duration to duration
            }

            is PlaybackProgress.Position -> {
                val position = progress.currentPositionMillis.toInt()
                position to progress.totalDurationMillis.toInt()
            }
        }

        playerPositionMillis = progressInt
        // After a skip, progress still updates the position but is no longer tracked.
        if (!isSkipped) {
            tracker.trackProgress(assetUri, progressInt, durationInt)
        }
        if (progress is PlaybackProgress.Finished) {
            // A skipped ad never emits Complete; the skip flag is cleared on Finished so a replay
            // tracks normally.
            if (!isSkipped) {
                onEvent(VastLinearEvent.Complete)
            }
            isSkipped = false
        }
    }
}
