package io.adn.sdk.internal.domain.model.ad

/**
 * One screen of a fullscreen ad. A tap on it opens clickThroughUrl, when there is one, and hits
 * clickTrackers; config is the bid's creative config for its index.
 */
internal sealed interface FullscreenAdScene {
    /**
     * Nullable for every scene kind, so any scene may have no click destination.
     */
    val clickThroughUrl: String?
    val clickTrackers: List<String>
    /**
     * Null when the bid gives no creative config for this scene's index.
     */
    val config: AdCreativeConfig?

    /**
     * content is HTML markup, or the URL of the page.
     */
    data class Html(
        val content: String,
        override val clickThroughUrl: String?,
        override val clickTrackers: List<String>,
        override val config: AdCreativeConfig?,
    ) : FullscreenAdScene

    /**
     * creativeViewTrackers are hit when the image shows (a VAST companion's creativeView).
     */
    data class Image(
        val url: String,
        override val clickThroughUrl: String?,
        override val clickTrackers: List<String>,
        override val config: AdCreativeConfig?,
        val creativeViewTrackers: List<String>,
    ) : FullscreenAdScene

    /**
     * url is the video file; tracking holds the VAST linear's video trackers; icon is the linear's
     * icon, shown over the video when it has a static image (iconUrl).
     */
    data class Video(
        val url: String,
        val tracking: AdVideoTracking,
        override val clickThroughUrl: String?,
        override val clickTrackers: List<String>,
        override val config: AdCreativeConfig?,
        val icon: VastIcon?,
    ) : FullscreenAdScene {
        /**
         * Null when there is no icon or its resource is HTML or IFrame; only a static image gives
         * a URL.
         */
        val iconUrl: String? get() = (icon?.resource as? VastResource.Static)?.url
    }
}
