package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdInfo

internal data class NativeAdMetadata(
    val assets: List<NativeAdAssetMetadata>,
    val link: AdLink,
    val impressionTrackers: List<String>,
    val extra: BidExtra,
    val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    val mainImageId: Int? = null,
)

/**
 * Maps bid extras and the click link into the public ad info; clickUrl is the click link URL,
 * not an asset URL.
 */
internal fun NativeAdMetadata.toAdInfo() =
    AdnAdInfo(
        creativeId = extra.creativeId,
        campaignId = extra.campaignId,
        price = extra.price,
        id = extra.id,
        clickUrl = link.url,
    )
