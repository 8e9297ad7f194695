package io.adn.sdk.internal.domain.model.ad

/**
 * Linear 或 Companion creative：
 * - Linear：帶 skipOffset、mediaFileUrl、clickThrough、tracking、icon。
 * - Companion：帶 resources、clickThrough、creativeView 事件。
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
        // 您要播的影片
        val mediaFileUrl: String,
        override val clickThroughUrl: String?,
        override val clickTracking: List<String>,
        val tracking: VastLinearTracking,
        // 您要顯示的ICON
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
