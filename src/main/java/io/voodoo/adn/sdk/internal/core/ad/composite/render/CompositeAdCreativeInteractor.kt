package io.voodoo.adn.sdk.internal.core.ad.composite.render

import io.voodoo.adn.sdk.internal.core.shared.model.AssetType

/**
 * What a scene reports to the ad that shows it.
 */
internal interface CompositeAdCreativeInteractor {
    fun onCreativeClose()
    /**
     * [url] is the page the scene asks to open, instead of its click-through URL.
     */
    fun onCreativeClick(assetType: AssetType, url: String? = null)
}
