/*
 * Holds a native ad's assets, click link, trackers and bid extras. From these it derives the main
 * media, a typed lookup of assets, and the public AdnAdInfo.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdInfo

/**
 * A native ad whose files are downloaded and cached. The main media is its video, else the image
 * that the bid marks as main ([mainImageId]), else its first image.
 */
internal data class NativeAdEntity(
    val assets: List<NativeAdAsset>,
    val link: AdLink,
    val impressionTrackers: List<String>,
    val extra: BidExtra,
    val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    val mainImageId: Int? = null,
) {
    /**
     * Recomputed on every read. With assets [Image 1, Image 2, Video 3] and mainImageId 2, the
     * result is Video 3. Without the video it is Image 2, and with mainImageId 9 it is Image 1.
     * The result is null when there is no media.
     */
    val mainMedia: NativeAdAsset.Media?
        get() =
            assets.filterIsInstance<NativeAdAsset.Media.Video>().firstOrNull()
                ?: assets.filterIsInstance<NativeAdAsset.Media.Image>().let { images ->
                    images.firstOrNull { it.id == mainImageId } ?: images.firstOrNull()
                }
}

/**
 * T is reified, so the filter is by runtime type. The result is null when no asset of type T has
 * the id, even if an asset of another type does.
 */
internal inline fun <reified T : NativeAdAsset> NativeAdEntity.getTypedAssetById(id: Int): T? =
    assets.filterIsInstance<T>().firstOrNull { it.id == id }

/**
 * Returns null when mainMedia is null, meaning the ad has no media asset.
 */
internal fun NativeAdEntity.mainCreativeAnalyticsType(): String? {
    return when (mainMedia) {
        is NativeAdAsset.Media.Image -> "image"
        is NativeAdAsset.Media.Video -> "video"
        else -> null
    }
}

/**
 * Unlike the fullscreen mapping, this also reports the main creative type and the click URL.
 */
internal fun NativeAdEntity.toPublicAdInfo(): AdnAdInfo {
    return AdnAdInfo(
        id = extra.id,
        creativeType = mainCreativeAnalyticsType(),
        creativeId = extra.creativeId,
        campaignId = extra.campaignId,
        price = extra.price,
        clickUrl = link.url
    )
}

internal fun NativeAdAsset.Media.toAnalyticsType(): String = when (this) {
    is NativeAdAsset.Media.Video -> "video"
    is NativeAdAsset.Media.Image -> "image"
}
