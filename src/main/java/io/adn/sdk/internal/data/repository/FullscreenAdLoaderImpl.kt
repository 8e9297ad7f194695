/*
 * Turns a bid payload into a fullscreen ad in fixed steps. It parses and maps the bid, records the
 * bid for diagnostics, and picks the creative configs. It then builds scenes from VAST or plain
 * markup and preloads every scene's files in order. Failures surface only as exceptions: parse
 * errors become ParseResponseError, no scenes becomes NoCreativesError, and VAST or preload
 * failures are rethrown from their Results. An entity is returned only after all files have
 * loaded.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.toAdCreativeConfig
import io.adn.sdk.internal.data.mapper.mapToAdVideoTracking
import io.adn.sdk.internal.data.mapper.mapToBidResponse
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * A VAST bid becomes the video of its first linear creative followed by its companions (the end
 * cards); any other markup is one HTML scene. Scene i gets the bid's creative config of index i.
 */
internal class FullscreenAdLoaderImpl(
    private val adParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val adSceneLoader: FullscreenAdSceneLoader,
    private val diagnosticReporter: DiagnosticReporter,
) : FullscreenAdLoader {
    override suspend fun loadAd(placement: AdnAdPlacement, bidPayload: String): FullscreenAdEntity {
        // Any parser exception becomes an AdException with ParseResponseError, keeping only the
        // original message, not the exception itself.
        val bidResponseDto: BidResponseDto = try {
            adParser.parseBidResponse(bidPayload)
        } catch (e: Exception) {
            throw AdException(AdError.ParseResponseError, e.message)
        }
        val bidResponse = mapToBidResponse(placement, bidResponseDto)
        // Reported before the markup is loaded, so a failure below still carries the bid.
        diagnosticReporter.updateBidInfo(bidResponse)
        // Configs come from the first bid, across all seats, whose adm equals the mapped
        // response's adm. No match or no ext gives an empty list, and then every scene gets a null
        // config.
        val configs = bidResponseDto.seatbid.flatMap { it.bid }.firstOrNull { it.adm == bidResponse.adm }
            ?.ext?.creativeConfigs.orEmpty().map { it.toAdCreativeConfig() }
        // Configs are matched by their own index field, not by list position. With configs indexed
        // 0 and 2, scene 1 gets null.
        val configAt = { index: Int -> configs.firstOrNull { it.index == index } }

        val adm = bidResponse.adm
        // The check is a case-insensitive search for <VAST anywhere in the markup, so any markup
        // containing that text takes the VAST path.
        val (scenes, impressionTrackers) = if (adm.contains(VAST_TAG, ignoreCase = true)) {
            loadVastScenes(adm, configAt)
        } else {
            // Other markup becomes a single HTML scene with no click-through, no click trackers,
            // config 0 and no impression trackers.
            listOf(FullscreenAdScene.Html(adm, null, emptyList(), configAt(0))) to emptyList()
        }
        // Reached only on the VAST path, for example with no linear creative and only companions
        // that have no resources.
        if (scenes.isEmpty()) throw AdException(AdError.NoCreativesError)

        // Files load one by one; the first that fails stops the ad.
        scenes.forEach { scene ->
            adSceneLoader.preload(scene).onFailure { Logger.e(CLASS_NAME, it) }.getOrThrow()
        }
        // Impression trackers come only from VAST; the HTML path passes an empty list.
        return FullscreenAdEntity(
            scenes = scenes,
            extra = bidResponse.extras,
            impressionTrackers = impressionTrackers,
        )
    }

    /**
     * Returns the scenes together with the VAST impression URLs. A failed VAST load is rethrown
     * here by getOrThrow.
     */
    private suspend fun loadVastScenes(
        adm: String,
        configAt: (Int) -> AdCreativeConfig?,
    ): Pair<List<FullscreenAdScene>, List<String>> {
        val vastAd = vastLoader(adm).getOrThrow()
        // Only the first linear creative becomes a video, and later ones are ignored. When
        // present, it is always scene 0 and so gets config 0.
        val linear = vastAd.creatives.filterIsInstance<VastCreative.Linear>().firstOrNull()
        val companions = vastAd.creatives.filterIsInstance<VastCreative.Companion>()
        val scenes = mutableListOf<FullscreenAdScene>()
        linear?.let {
            scenes += FullscreenAdScene.Video(
                url = it.mediaFileUrl,
                tracking = it.tracking.mapToAdVideoTracking(),
                clickThroughUrl = it.clickThroughUrl,
                clickTrackers = it.clickTracking,
                config = configAt(scenes.size),
                icon = it.icon,
            )
        }
        // Each companion's config index is the scene count at that moment. With a video, the first
        // companion gets config 1; without one, it gets config 0.
        companions.forEach { companion ->
            // The first resource the SDK can show stands for the companion.
            val scene = when (val resource = companion.resources.firstOrNull()) {
                is VastResource.Static -> FullscreenAdScene.Image(
                    resource.url, companion.clickThroughUrl, companion.clickTracking, configAt(scenes.size),
                    companion.creativeViewTracking,
                )
                is VastResource.Html -> FullscreenAdScene.Html(
                    resource.content, companion.clickThroughUrl, companion.clickTracking, configAt(scenes.size),
                )
                is VastResource.IFrame -> FullscreenAdScene.Html(
                    resource.url, companion.clickThroughUrl, companion.clickTracking, configAt(scenes.size),
                )
                // A companion without resources is skipped and uses no index, so the next
                // companion takes the index it would have had.
                null -> null
            }
            scene?.let { scenes += it }
        }
        return scenes to vastAd.impressionTracking
    }

    private companion object {
        const val CLASS_NAME = "FullscreenAdLoader"
        const val VAST_TAG = "<VAST"
    }
}
