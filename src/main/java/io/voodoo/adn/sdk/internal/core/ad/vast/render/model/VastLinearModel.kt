/*
 * Holds a linear ad's optional skip offset, icon and click-through URL, its media as a local file
 * and a network string, and its tracking.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.model

import io.voodoo.adn.sdk.internal.core.ad.vast.model.VastOffset
import java.io.File

data class VastLinearModel(val skipOffset: VastOffset?, val localMediaResource: File, val networkMediaResource: String, val clickThroughUrl: String?, val tracking: VastLinearTrackingModel, val icon: VastIconModel?)
