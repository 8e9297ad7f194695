/*
 * Sets out the contract between a composite fullscreen ad and its screen. The renderer receives
 * the config, the creative views and the lifecycle, the interactor carries button taps back, and
 * the sealed events describe what the ad emits.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.view.View
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState

internal sealed class CompositeFullscreenAdEvent {
    /**
     * Carries the render state that a creative moved to.
     */
    data class AdTransition(val newState: RenderState) : CompositeFullscreenAdEvent()
    data object Dismiss : CompositeFullscreenAdEvent()
    data object Impression : CompositeFullscreenAdEvent()
    /**
     * Names the asset type the click came from.
     */
    data class ClickThrough(val from: AssetType) : CompositeFullscreenAdEvent()
}

/**
 * What the screen's buttons report to the ad.
 */
internal interface CompositeFullscreenAdInteractor {
    fun onCloseClick()
    fun onPrivacyClick()
}

internal interface CompositeFullscreenAdRenderer {
    fun init(adConfig: CompositeAdConfig, adInteractor: CompositeFullscreenAdInteractor)
    fun attachCreative(adView: View, adIndex: Int)
    fun forceClickSizeRatioAfterClick()
    fun registerLifeCycle(lifecycle: Lifecycle)
    fun destroy()
}
