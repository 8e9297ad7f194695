package io.adn.sdk.internal.ui.nativead.state

/**
 * The image to show, a cached File or else its URL; broken holds the URL of an image that failed.
 */
internal data class NativeAdImageUiState(
    val uuid: String,
    val imageUrlOrFile: Any,
    val broken: String? = null,
)
