/*
 * Holds a companion ad's resource, size, optional click-through URL, and click and creative-view
 * tracking URL lists.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.model

import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastResource

data class VastCompanionModel(val resource: VastResource, val width: Int, val height: Int, val clickThroughUrl: String?, val clickTracking: List<String>, val creativeViewTracking: List<String>)
