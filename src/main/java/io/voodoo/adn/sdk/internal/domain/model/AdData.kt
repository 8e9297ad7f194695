/*
 * Bundles adm, ad type, layout settings, bid data and an orientation that may be null.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.AdType

internal data class AdData(
    val adm : String,
    val adType : AdType,
    val layoutConfig: AdLayoutConfig,
    val bidData: BidData,
    val orientation: AdOrientation?,
)
