package io.adn.sdk.internal.domain.model.ad

/**
 * An asset as described by the bid, before any of its files is downloaded.
 */
internal sealed interface NativeAdAssetMetadata {
    /**
     * Every kind carries the bid's id; only image and video also carry an aspect ratio.
     */
    val id: Int

    data class TitleMetadata(override val id: Int, val text: String) : NativeAdAssetMetadata

    data class DataMetadata(override val id: Int, val value: String) : NativeAdAssetMetadata

    data class ImageMetadata(override val id: Int, val url: String, val aspectRatio: Float) : NativeAdAssetMetadata

    data class VideoMetadata(override val id: Int, val vastTag: String, val aspectRatio: Float) : NativeAdAssetMetadata
}
