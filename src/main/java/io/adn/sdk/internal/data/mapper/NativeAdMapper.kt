/*
 * Converts native ad response pieces into native ad asset models, namely titles, data values,
 * images and videos. It also extracts Open Measurement verification resources from the event
 * trackers. Media mappers take already loaded file resources and parse the aspect ratio text
 * leniently. Video assets take their URL and tracking from a linear VAST creative.
 */
package io.adn.sdk.internal.data.mapper

import android.graphics.Color
import io.adn.sdk.internal.data.dto.NativeAdDataDto
import io.adn.sdk.internal.data.dto.NativeAdEventTrackerDto
import io.adn.sdk.internal.data.dto.NativeAdTitleDto
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

internal fun mapToNativeAdTitle(id: Int, dto: NativeAdTitleDto) = NativeAdAsset.Title(
    id = id,
    text = dto.text
)

internal fun mapToNativeAdData(id: Int, dto: NativeAdDataDto) = NativeAdAsset.Data(
    id = id,
    value = dto.value,
)

internal fun mapToNativeAdImage(
    id: Int,
    imageUrl: String,
    imageAspectRatio: String?,
    resource: LoadedFile
) = NativeAdAsset.Media.Image(
    id = id,
    url = imageUrl,
    resource = resource,
    aspectRatio = mapAspectRatio(imageAspectRatio),
)

internal fun mapToNativeAdVideo(
    id: Int,
    aspectRatio: String?,
    vastCreative: VastCreative.Linear,
    resource: LoadedFile
) = NativeAdAsset.Media.Video(
    id = id,
    url = vastCreative.mediaFileUrl,
    resource = resource,
    aspectRatio = mapAspectRatio(aspectRatio),
    tracking = vastCreative.tracking.mapToAdVideoTracking(),
)

/**
 * Null or non-numeric text gives 0.0 instead of throwing. For example, "1.78" gives 1.78f, while
 * "16:9" gives 0.0f.
 */
internal fun mapAspectRatio(value: String?): Float = runCatching {
    value?.toFloat() ?: 0.0f
}.getOrDefault(0.0f)

private fun mapColor(hexColor: String?): Int? = runCatching {
    hexColor?.let(Color::parseColor)
}.getOrDefault(null)

/**
 * Keeps the Open Measurement verification scripts (event 555, method 1) of the event trackers.
 */
internal fun mapAdMeasurementVerificationResources(
    eventTrackers: List<NativeAdEventTrackerDto>?,
): List<AdMeasurementVerificationResource> =
    eventTrackers.orEmpty()
        .filter { it.event == OMID_EVENT && it.method == JS_METHOD && !it.url.isNullOrBlank() }
        .map { AdMeasurementVerificationResource(it.ext?.vendorKey, it.url!!, it.ext?.verificationParameters) }

/**
 * Trackers are kept only when event is 555, method is 1 and the url is non-blank, which is why
 * url!! cannot throw. The vendor key and verification parameters stay null when ext is missing.
 */
private const val OMID_EVENT = 555
private const val JS_METHOD = 1
