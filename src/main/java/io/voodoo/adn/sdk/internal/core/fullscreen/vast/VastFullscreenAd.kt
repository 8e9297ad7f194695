/*
 * Builds a FullscreenAd that plays VAST ads by passing its arguments to VastFullscreenAdImpl,
 * creating a default VastAdLoader from the activity when the caller supplies none.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.ad.vast.helpers.VastAdLoader
import io.voodoo.adn.sdk.internal.core.fullscreen.FullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData

@Suppress("FunctionName")
fun VastFullscreenAd(
    activity: Activity,
    data: FullscreenAdData,
    listener: FullscreenAd.Listener?,
    loadVast: VastAdLoader = VastAdLoader(activity)
): FullscreenAd = VastFullscreenAdImpl(activity, data, listener, loadVast)
