/*
 * Turns native ad media assets into the UI states that display them, with one function for video
 * and one for images. Each state keeps the asset's uuid.
 */
package io.adn.sdk.internal.ui.nativead.mapper

import io.adn.sdk.internal.common.utils.existsAndNotEmpty
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState

/**
 * Always plays the local file, muted, from the start. isPlaying and isCurrentlyVisible stay false
 * and lastPlaybackPosition stays 0 until later code changes them.
 */
internal fun mapToNativeAdVideoUiState(asset: NativeAdAsset.Media.Video) =
    NativeAdVideoUiState(
        uuid = asset.uuid,
        file = asset.resource.file,
        shouldPlay = true,
        isMuted = true,
    )

// Prefers the cached file when it holds data, otherwise falls back to the remote url
internal fun mapToNativeAdImageUiState(asset: NativeAdAsset.Media.Image) =
    NativeAdImageUiState(
        uuid = asset.uuid,
        imageUrlOrFile = if (asset.resource.file.existsAndNotEmpty()) asset.resource.file else asset.url,
    )
