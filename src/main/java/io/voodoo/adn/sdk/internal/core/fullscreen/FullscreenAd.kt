/*
 * Defines the contract for a fullscreen ad. It offers load with an optional timeout, show, and
 * destroy inherited from Destroyable, plus a nullable listener that receives load,
 * scene-transition, show, reward and click callbacks.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.ClickCoordinate
import io.voodoo.adn.sdk.internal.core.shared.model.Destroyable
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import kotlin.time.Duration

interface FullscreenAd : Destroyable {
    /**
     * Defaults to Duration.INFINITE, so a caller that passes no timeout waits without limit.
     */
    fun load(timeout: Duration = Duration.INFINITE)
    fun show()
    var listener: Listener?

    interface Listener {
        // Load callbacks
        fun onLoad()
        fun onLoadTimeout()
        fun onLoadError(message: String? = null)

        // Asset load callbacks
        fun onAdTransition(autoTransition: Boolean, assetRenderState: RenderState)

        // Show callbacks
        fun onShow()
        fun onShowError()
        fun onShowAssetError(assetType: AssetType, message: String? = null)
        fun onImpression()
        fun onHide()
        fun onAdRewarded()

        // Interaction callbacks
        fun onClick(assetType: AssetType, clickCoordinate: ClickCoordinate? = null)
    }
}
