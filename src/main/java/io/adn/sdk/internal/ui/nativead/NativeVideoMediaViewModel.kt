/*
 * Drives native video media on top of the shared base logic and exposes a StateFlow of video UI
 * state seeded from the asset. Mute and play toggles update the state first, then the video
 * tracker, then the measurement controller. Player callbacks set isPlaying and the paused
 * position. The first progress tick above zero marks the render as successful and asks for the
 * one-time display report.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdVideoUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeVideoMediaViewModel(
    val asset: NativeAdAsset.Media.Video,
    private val videoTracker: AdVideoTracker,
    private val adMeasurementController: VideoAdMeasurementController,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker()
) : NativeMediaViewModel(
    visibilityTracker = visibilityTracker,
    adMeasurementController = adMeasurementController,
    asset = asset
) {

    private val _uiState = MutableStateFlow(mapToNativeAdVideoUiState(asset))
    val uiState: StateFlow<NativeAdVideoUiState> = _uiState.asStateFlow()

    override fun onViewVisibilityChanged(visiblePercent: Float) {
        super.onViewVisibilityChanged(visiblePercent)
        // The 0.5 threshold is separate from the base threshold of 0.01. At 0.3 the listener is
        // told visible, but isCurrentlyVisible stays false.
        updateUiState { it.copy(isCurrentlyVisible = visiblePercent > 0.5f) }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Clears both flags on detach without waiting for a player callback.
        updateUiState { it.copy(isCurrentlyVisible = false, isPlaying = false) }
    }

    private fun updateUiState(update: (NativeAdVideoUiState) -> NativeAdVideoUiState) {
        _uiState.update(update)
    }

    fun onVideoRendered() {
        renderingState = RenderingState.Success
    }

    fun onMuteToggle(isMuted: Boolean) {
        updateUiState { it.copy(isMuted = isMuted) }
        videoTracker.trackMuteState(isMuted)
        adMeasurementController.trackMute(isMuted)
    }

    fun onPlayToggle(shouldPlay: Boolean) {
        updateUiState { it.copy(shouldPlay = shouldPlay) }
        videoTracker.trackPlaybackState(shouldPlay)
        adMeasurementController.trackPlaybackStateChange(shouldPlay)
    }

    fun onPlaybackStateChange(state: VideoState) {
        // Only a pause carries a position, so other states leave lastPlaybackPosition as it was.
        // isPlaying is then true only for Playing.
        if (state is VideoState.Paused) {
            updateUiState { it.copy(lastPlaybackPosition = state.lastPosition) }
        }
        updateUiState { it.copy(isPlaying = state is VideoState.Playing) }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        // Positive progress counts as a successful render here. Success is set before
        // notifyMediaDisplayed, which would otherwise skip. Tracking below runs on every tick,
        // zero included.
        if (progress.percentage > 0.0F) {
            renderingState = RenderingState.Success
            notifyMediaDisplayed()
        }

        videoTracker.trackProgress(progress)
        adMeasurementController.trackPlaybackProgress(progress)
    }

    override fun onClicked() {
        super.onClicked()
        // The base sends the listener's click first, then the click is recorded for measurement.
        adMeasurementController.trackAdClick()
    }
}
