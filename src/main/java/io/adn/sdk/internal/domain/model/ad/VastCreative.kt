package io.adn.sdk.internal.domain.model.ad

/**
 * A Linear or Companion creative:
 * - Linear: with skipOffset, mediaFileUrl, clickThrough, tracking, icon.
 * - Companion: with resources, clickThrough, creativeView events.
 */
sealed interface VastCreative {
    /**
     * Shared by both creative kinds so click handling needs no type check; id and click-through
     * may be null.
     */
    val id: String?
    val clickThroughUrl: String?
    val clickTracking: List<String>

    data class Linear(
        override val id: String?,
        val skipOffset: VastOffset?,
        // The video to play
        val mediaFileUrl: String,
        override val clickThroughUrl: String?,
        override val clickTracking: List<String>,
        val tracking: VastLinearTracking,
        // The icon to show
        val icon: VastIcon?,
    ) : VastCreative

    /**
     * Companion has no media file; it shows resources and fires creativeView trackers when
     * displayed.
     */
    data class Companion(
        override val id: String?,
        val resources: List<VastResource>,
        override val clickThroughUrl: String?,
        override val clickTracking: List<String>,
        val creativeViewTracking: List<String>,
    ) : VastCreative
}
