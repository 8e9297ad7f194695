/*
 * Picks a VAST or composite fullscreen ad by the data's creative type and forwards load, show and
 * destroy to it. Loading runs in a main-dispatcher coroutine, so show does nothing until that
 * coroutine has built the inner ad.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen

import android.app.Activity
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAd
import io.voodoo.adn.sdk.internal.core.fullscreen.vast.VastFullscreenAd
import io.voodoo.adn.sdk.internal.core.shared.model.AdType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class FullscreenAdImpl(
    private val activity: Activity,
    private val data: FullscreenAdData,
    override var listener: FullscreenAd.Listener?,
) : FullscreenAd {

    private var fullscreenAd: FullscreenAd? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private fun prepareAd() {
        fullscreenAd = when (data.creativeType) {
            AdType.VAST -> VastFullscreenAd(
                activity = activity,
                data = data,
                adListener = listener
            )
            AdType.COMPOSITE -> CompositeFullscreenAd(
                activity = activity,
                data = data,
                adListener = listener
            )
        }
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // Each load builds a new inner ad; an earlier one is destroyed before being replaced.
            fullscreenAd?.destroy()
            prepareAd()
            fullscreenAd?.load(timeout)
        }
    }

    override fun show() {
        fullscreenAd?.show()
    }

    override fun destroy() {
        // Cancelling first keeps a load coroutine that has not started yet from building a new
        // inner ad after destroy.
        scope.cancel()
        fullscreenAd?.destroy()
    }

}
