package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * The markup of a native bid (OpenRTB Native): its assets, link and trackers.
 */
@Serializable
internal data class NativeAdDto(val native: NativeAdContentDto)

/**
 * link has no default, so markup without it fails to decode. eventtrackers is null when absent,
 * unlike the lists that default to empty.
 */
@Serializable
internal data class NativeAdContentDto(
    val assets: List<NativeAdAssetDto> = emptyList(),
    val link: NativeAdLinkDto,
    val imptrackers: List<String> = emptyList(),
    val eventtrackers: List<NativeAdEventTrackerDto>? = null,
)

/**
 * Every asset kind is nullable, so an asset may carry none of them.
 */
@Serializable
internal data class NativeAdAssetDto(
    val id: Int,
    val title: NativeAdTitleDto? = null,
    val data: NativeAdDataDto? = null,
    val img: NativeAdImageDto? = null,
    val video: NativeAdVideoDto? = null,
)

@Serializable
internal data class NativeAdTitleDto(val text: String)

@Serializable
internal data class NativeAdDataDto(val value: String)

/**
 * An image; [type] 3 marks the main image (OpenRTB Native image types: 1 icon, 3 main).
 */
@Serializable
internal data class NativeAdImageDto(val url: String, val type: Int? = null, val ext: NativeAdAssetExtDto? = null)

@Serializable
internal data class NativeAdVideoDto(val vasttag: String, val ext: NativeAdAssetExtDto? = null)

/**
 * The aspect ratio is kept as a string, unparsed.
 */
@Serializable
internal data class NativeAdAssetExtDto(val aspectratio: String? = null)

/**
 * Both are optional, so a link with no url still decodes.
 */
@Serializable
internal data class NativeAdLinkDto(val url: String? = null, val clicktrackers: List<String>? = null)

/**
 * An event tracker; event 555 with method 1 is an Open Measurement verification script.
 */
@Serializable
internal data class NativeAdEventTrackerDto(
    val event: Int,
    val method: Int,
    val url: String? = null,
    val ext: NativeAdEventTrackerExtDto? = null,
)

/**
 * Both are optional, so a tracker without them decodes.
 */
@Serializable
internal data class NativeAdEventTrackerExtDto(
    val vendorKey: String? = null,
    val verificationParameters: String? = null,
)
