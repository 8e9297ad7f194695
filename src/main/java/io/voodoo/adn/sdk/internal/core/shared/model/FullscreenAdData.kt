/*
 * Bundles what a fullscreen ad needs: placement, the adm string, creative type, layout config, an
 * optional orientation and a privacy link.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.adn.sdk.publisher.AdnAdPlacement
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.AdOrientation

internal class FullscreenAdData(
    val placement: AdnAdPlacement,
    val adm: String,
    val creativeType: AdType,
    val layoutConfig: AdLayoutConfig,
    val adOrientation: AdOrientation? = null,
    val privacyUrl: String = "https://www.adsdk.example/privacy",
) {

    companion object {
        /**
         * Copies the adm string, ad type, layout config and orientation from AdData. privacyUrl is
         * never passed here, so every instance built this way keeps the default link.
         */
        fun from(placement: AdnAdPlacement, ad: AdData): FullscreenAdData {
            return FullscreenAdData(
                placement = placement,
                adm = ad.adm,
                creativeType = ad.adType,
                layoutConfig = ad.layoutConfig,
                adOrientation = ad.orientation,
            )
        }
    }
}
