package io.adn.sdk.internal.domain.model.ad

/**
 * What a downloaded file holds; images are checked to decode before they are cached.
 */
enum class FileContentType {
    Image,
    Video,
}
