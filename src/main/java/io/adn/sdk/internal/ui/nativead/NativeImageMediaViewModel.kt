/*
 * Drives the image media of a native ad on top of the shared native media logic. It exposes a
 * StateFlow of image UI state, seeded from the asset. A successful render sets renderingState to
 * Success. An error records a Failure and puts the asset URL into the state's broken field.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeImageMediaViewModel(
    val asset: NativeAdAsset.Media.Image,
    adMeasurementController: AdMeasurementController,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker()
) : NativeMediaViewModel(
    visibilityTracker = visibilityTracker,
    adMeasurementController = adMeasurementController,
    asset = asset
) {

    /**
     * Seeded at construction, so collectors get a value at once; it changes only through
     * updateUiState.
     */
    private val _uiState = MutableStateFlow(mapToNativeAdImageUiState(asset))
    val uiState: StateFlow<NativeAdImageUiState> = _uiState.asStateFlow()

    /**
     * Only after this can notifyMediaDisplayed report display, so visibility callbacks before the
     * render are ignored for the impression.
     */
    fun onImageRendered() {
        renderingState = RenderingState.Success
    }

    override fun onError(error: String) {
        super.onError(error)
        updateUiState { it.copy(broken = asset.url) }
    }

    override fun onViewVisibilityChanged(visiblePercent: Float) {
        super.onViewVisibilityChanged(visiblePercent)
        // With a threshold of 0.01, a callback of 0.02 asks for display, and 0.005 does not. The
        // base class makes later successful calls no-ops.
        if (visiblePercent > MIN_VISIBILITY_PERCENT) {
            notifyMediaDisplayed()
        }
    }

    private fun updateUiState(update: (NativeAdImageUiState) -> NativeAdImageUiState) {
        _uiState.update(update)
    }

    private companion object {
        private const val MIN_VISIBILITY_PERCENT = 0.01F
    }
}
