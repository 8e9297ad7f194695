package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdInfo

/**
 * The when is exhaustive with no else, so adding a scene subtype forces a new label here.
 */
internal fun FullscreenAdScene.creativeAnalyticsType(): String = when (this) {
    is FullscreenAdScene.Html -> "html"
    is FullscreenAdScene.Image -> "image"
    is FullscreenAdScene.Video -> "video"
}

/**
 * A loaded interstitial or rewarded ad: its scenes in showing order, the bid's extras, and the
 * trackers hit on its impression. promotedApp is the store id of the promoted app, when known.
 */
internal data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val extra: BidExtra,
    val impressionTrackers: List<String>,
    val promotedApp: String? = null,
)

/**
 * The id is the bid's id and the price the bid's price.
 */
internal fun FullscreenAdEntity.toPublicAdInfo(): AdnAdInfo {
    return AdnAdInfo(
        id = extra.id,
        creativeId = extra.creativeId,
        campaignId = extra.campaignId,
        price = extra.price
    )
}

internal fun FullscreenAdEntity.containsVideo(): Boolean {
    return scenes.any { it is FullscreenAdScene.Video }
}

/**
 * Returns the first video scene only, or null when none exists; the result stays typed as the base
 * scene.
 */
internal fun FullscreenAdEntity.videoScene(): FullscreenAdScene? {
    return scenes.find { it is FullscreenAdScene.Video }
}

/**
 * Reads only the first scene's close delay; null when there are no scenes or any config link is
 * missing.
 */
internal fun FullscreenAdEntity.getSkipSceneDelay(): Int? {
    return scenes.firstOrNull()?.config?.closeConfig?.delay
}
