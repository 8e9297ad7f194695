package io.adn.sdk.internal.ui.nativead.state

import java.io.File

/**
 * Every field is val except lastPlaybackPosition, which is var so the playback position can be saved on
 * this instance without copying the state.
 */
internal data class NativeAdVideoUiState(
    val uuid: String,
    val file: File,
    val shouldPlay: Boolean,
    val isMuted: Boolean,
    val isPlaying: Boolean = false,
    val isCurrentlyVisible: Boolean = false,
    var lastPlaybackPosition: Long = 0
)
