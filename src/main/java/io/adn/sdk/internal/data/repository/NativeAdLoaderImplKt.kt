package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.dto.NativeAdDataDto
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata

/**
 * Log tag shared by the loader's error logging.
 */
internal const val CLASS_NAME = "NativeAdLoader"

/**
 * The OpenRTB Native image type of an ad's main image.
 */
internal const val MAIN_IMAGE_TYPE = 3

/**
 * Keeps only the title text; the rest of the title object is not carried over.
 */
internal fun mapToNativeAdTitleMetadata(id: Int, title: String) =
    NativeAdAssetMetadata.TitleMetadata(id = id, text = title)

/**
 * Keeps only the data value, passed on unchanged as the asset's value.
 */
internal fun mapToNativeAdDataMetadata(id: Int, data: NativeAdDataDto) =
    NativeAdAssetMetadata.DataMetadata(id = id, value = data.value)

internal fun mapToNativeAdTitle(id: Int, title: String) = NativeAdAsset.Title(id = id, text = title)

internal fun mapToNativeAdData(id: Int, value: String) = NativeAdAsset.Data(id = id, value = value)
