/*
 * Defines what an MRAID ad controller offers its owner: creative content is loaded with a load
 * option and shown, while impressions, click-throughs with an optional URL and dismissal arrive on
 * its event flow.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.render

import android.view.View
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.flow.Flow

internal sealed class MraidAdControllerEvent {
    data object Impression : MraidAdControllerEvent()
    data class ClickThrough(val url: String?) : MraidAdControllerEvent()
    data object Dismiss : MraidAdControllerEvent()
}

internal enum class MraidAdLoadOption { AttachToRoot }

internal interface MraidAdController {
    val event: Flow<MraidAdControllerEvent>
    suspend fun load(content: String, option: MraidAdLoadOption): Result<Unit, String>
    fun isLoaded(): Boolean
    fun show()
    fun adView(): View
    fun setTag(value: String)
    fun destroy()
}
