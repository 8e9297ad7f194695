/*
 * Splits VAST linear video playback into a renderer, which plays a file and reports through a
 * LinearController, and that controller, which exposes the resulting events, the playing state and
 * the player position.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal sealed class VastLinearEvent {
    data object Skip : VastLinearEvent()
    data class Error(val message: String) : VastLinearEvent()
    data object Displayed : VastLinearEvent()
    data object ClickThrough : VastLinearEvent()
    data object Complete : VastLinearEvent()
}

/**
 * What the video player reports.
 */
internal interface LinearController {
    val playerPositionMillis: Int
    val event: Flow<VastLinearEvent>
    val isPlaying: StateFlow<Boolean>

    fun onMuteChange(mute: Boolean)
    fun onSkip()
    fun onIsPlaying(isPlaying: Boolean)
    fun onError(error: String)
    fun onDisplayed()
    fun onClickThrough()
    fun onIconClick()
    fun onIconDisplayed()
    fun onProgress(progress: PlaybackProgress?)
}

/**
 * Plays a video file, with its icon's image over it when given, and reports to its controller.
 */
internal interface LinearRenderer {
    /**
     * Gives the renderer the controller it reports playback, clicks and errors to.
     */
    fun init(controller: LinearController)
    /**
     * icon is null when there is no icon image to draw over the video.
     */
    fun show(file: File, muted: Boolean, icon: File?)
    fun destroy()
}
