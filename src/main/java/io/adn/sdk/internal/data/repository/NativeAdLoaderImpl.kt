/*
 * Turns a native-ad bid payload into a displayable native ad in two stages. loadAdMetadata parses
 * the bid JSON and its embedded adm string into asset metadata, link, trackers and the main image
 * id, without downloading anything. loadNativeAdAssets takes that NativeAdMetadata, downloads or
 * reuses image and video files, resolves video VAST tags, and then checks that the ad has
 * creatives, impression trackers and a valid link. The second stage needs the first stage's
 * output, so they run in that order. During video loading the impression and click tracker lists
 * are shared and grow with trackers taken from VAST.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.isNotEmptyOrBlank
import io.adn.sdk.internal.data.dto.NativeAdDataDto
import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.data.mapper.mapAdMeasurementVerificationResources
import io.adn.sdk.internal.data.mapper.mapToBidResponse
import io.adn.sdk.internal.data.mapper.mapAspectRatio
import io.adn.sdk.internal.data.mapper.mapToNativeAdImage
import io.adn.sdk.internal.data.mapper.mapToNativeAdVideo
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.isValid
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.publisher.AdnAdPlacement

internal const val CLASS_NAME = "NativeAdLoader"

/**
 * The OpenRTB Native image type of an ad's main image.
 */
internal const val MAIN_IMAGE_TYPE = 3

internal fun mapToNativeAdTitleMetadata(id: Int, title: String) =
    NativeAdAssetMetadata.TitleMetadata(id = id, text = title)

internal fun mapToNativeAdDataMetadata(id: Int, data: NativeAdDataDto) =
    NativeAdAssetMetadata.DataMetadata(id = id, value = data.value)

internal fun mapToNativeAdTitle(id: Int, title: String) = NativeAdAsset.Title(id = id, text = title)

internal fun mapToNativeAdData(id: Int, value: String) = NativeAdAsset.Data(id = id, value = value)

@Suppress("TooGenericExceptionCaught")
internal class NativeAdLoaderImpl(
    private val jsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: AdFileLoader,
    private val diagnosticReporter: DiagnosticReporter,
) : NativeAdLoader {
    override suspend fun loadAdMetadata(bidPayload: String): NativeAdMetadata {
        // parseBid reports the bid to the diagnostic reporter before adm is parsed, so the bid
        // info is recorded even when the adm content later fails to parse.
        val bidResponse: BidResponse = parseBid(bidPayload)
        val nativeAdDto: NativeAdDto = parseBidContent(bidResponse.adm)

        // Each asset becomes the first of title, data, img or video that is non-null, in that
        // order, so an asset carrying both a title and an img yields only title metadata. An asset
        // with none of the four returns null and mapNotNull drops it.
        val assets: List<NativeAdAssetMetadata> = nativeAdDto.native.assets.mapNotNull { nativeAsset ->
            nativeAsset.title?.let { mapToNativeAdTitleMetadata(id = nativeAsset.id, title = it.text) }
                ?: nativeAsset.data?.let { mapToNativeAdDataMetadata(id = nativeAsset.id, data = it) }
                ?: nativeAsset.img?.let {
                    NativeAdAssetMetadata.ImageMetadata(
                        id = nativeAsset.id,
                        url = it.url,
                        aspectRatio = mapAspectRatio(it.ext?.aspectratio),
                    )
                }
                ?: nativeAsset.video?.let {
                    NativeAdAssetMetadata.VideoMetadata(
                        id = nativeAsset.id,
                        vastTag = it.vasttag,
                        aspectRatio = mapAspectRatio(it.ext?.aspectratio),
                    )
                }
        }

        return NativeAdMetadata(
            assets = assets,
            link = AdLink(
                url = nativeAdDto.native.link.url,
                clickTrackers = nativeAdDto.native.link.clicktrackers?.toMutableList() ?: mutableListOf(),
            ),
            impressionTrackers = nativeAdDto.native.imptrackers.toMutableList(),
            extra = bidResponse.extras,
            adMeasurementVerificationResources = mapAdMeasurementVerificationResources(
                eventTrackers = nativeAdDto.native.eventtrackers,
            ),
            mainImageId = nativeAdDto.native.assets.firstOrNull { it.img?.type == MAIN_IMAGE_TYPE }?.id,
        )
    }

    @Suppress("ThrowsCount")
    override suspend fun loadNativeAdAssets(metadata: NativeAdMetadata): NativeAdEntity {
        // Both tracker lists are copies, so VAST trackers added during video loading never change
        // the lists held by the metadata passed in.
        val impTrackers: MutableList<String> = metadata.impressionTrackers.toMutableList()
        val clickTrackers: MutableList<String> = metadata.link.clickTrackers.toMutableList()
        // Assets load one after another in metadata order. Any exception from a file download or
        // VAST load escapes map and aborts the whole call, so no partial entity is returned.
        val assets: List<NativeAdAsset> = metadata.assets.map { assetMetadata ->
            when (assetMetadata) {
                is NativeAdAssetMetadata.DataMetadata -> {
                    mapToNativeAdData(id = assetMetadata.id, value = assetMetadata.value)
                }

                is NativeAdAssetMetadata.ImageMetadata -> {
                    loadNativeAdImage(
                        id = assetMetadata.id,
                        imageUrl = assetMetadata.url,
                        imageAspectRatio = assetMetadata.aspectRatio.toString(),
                    )
                }

                is NativeAdAssetMetadata.TitleMetadata -> {
                    mapToNativeAdTitle(id = assetMetadata.id, title = assetMetadata.text)
                }

                is NativeAdAssetMetadata.VideoMetadata -> {
                    loadNativeAdVideo(
                        id = assetMetadata.id,
                        vastTag = assetMetadata.vastTag,
                        aspectRatio = assetMetadata.aspectRatio.toString(),
                        impTrackers = impTrackers,
                        clickTrackers = clickTrackers,
                    )
                }
            }
        }
        // An empty list here only happens when the metadata had no assets, because every metadata
        // case produces an asset or throws.
        if (assets.isEmpty()) {
            throw AdException(AdError.NoCreativesError)
        }
        // This check runs after all videos are loaded, so impression trackers added from VAST can
        // satisfy it even when the bid itself listed none.
        if (!impTrackers.isNotEmptyOrBlank()) {
            throw AdException(AdError.NoImpressionTrackersError)
        }

        // The link is rebuilt with the grown click tracker list, so VAST click tracking counts
        // toward isValid.
        val adLink = AdLink(metadata.link.url, clickTrackers)
        if (!adLink.isValid()) {
            throw AdException(AdError.NoClickTrackingError)
        }
        return NativeAdEntity(
            assets = assets,
            link = adLink,
            impressionTrackers = impTrackers,
            extra = metadata.extra,
            adMeasurementVerificationResources = metadata.adMeasurementVerificationResources,
            mainImageId = metadata.mainImageId,
        )
    }

    private fun parseBid(bidPayload: String): BidResponse {
        val bidResponseDto = jsonParser.parseBidResponse(bidPayload)
        // The placement is fixed to NATIVE for every bid this loader parses.
        val bidResponse: BidResponse = mapToBidResponse(AdnAdPlacement.NATIVE, bidResponseDto)
        diagnosticReporter.updateBidInfo(bidResponse)
        return bidResponse
    }

    private fun parseBidContent(adm: String): NativeAdDto {
        return jsonParser.parseNativeAdContent(adm)
    }

    private suspend fun loadAssetFile(
        url: String,
        contentType: FileContentType,
    ): LoadedFile {
        // A failed load is logged under CLASS_NAME, and getOrThrow then rethrows the same failure
        // to the caller.
        return fileLoader.loadOrDownloadAdFile(
            url = url,
            contentType = contentType,
        ).onFailure {
            Logger.e(CLASS_NAME, it)
        }.getOrThrow()
    }

    private suspend fun loadAssetVast(vastTag: String): VastAdEntity {
        // A failed VAST result is turned into a thrown exception, which ends loadNativeAdAssets.
        return vastLoader(vastTag).getOrThrow()
    }

    private suspend fun loadNativeAdImage(
        id: Int,
        imageUrl: String,
        imageAspectRatio: String,
    ): NativeAdAsset.Media.Image {
        val imageLoadedFile = loadAssetFile(imageUrl, FileContentType.Image)
        return mapToNativeAdImage(id, imageUrl, imageAspectRatio, imageLoadedFile)
    }

    private suspend fun loadNativeAdVideo(
        id: Int,
        vastTag: String,
        aspectRatio: String,
        impTrackers: MutableList<String>,
        clickTrackers: MutableList<String>,
    ): NativeAdAsset.Media.Video {
        val vastAdEntity: VastAdEntity = loadAssetVast(vastTag)
        // Only the first linear creative is used; other creative kinds are ignored. A VAST
        // response with no linear creative throws NoCreativesError.
        val firstLinearAd = vastAdEntity.creatives.filterIsInstance<VastCreative.Linear>().firstOrNull()
            ?: throw AdException(AdError.NoCreativesError)

        val videoFileUrl = firstLinearAd.mediaFileUrl
        // The video file is fetched before any trackers are appended, so a failed download leaves
        // the shared lists untouched for this asset.
        val videoLoadedFile = loadAssetFile(videoFileUrl, FileContentType.Video)

        // Adds every VAST impression tracker to the caller's list, in addition to the bid's own
        // trackers.
        impTrackers += vastAdEntity.impressionTracking
        clickTrackers += firstLinearAd.clickTracking
        return mapToNativeAdVideo(id, aspectRatio, firstLinearAd, videoLoadedFile)
    }
}
