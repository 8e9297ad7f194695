package io.voodoo.adn.sdk.internal.core.ad.composite.render

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType

/**
 * What a scene reports to the ad that shows it.
 */
internal interface CompositeAdCreativeInteractor {
    fun onCreativeClose()
    fun onCreativeClick(assetType: AssetType)
}
