package io.adn.sdk.internal.domain.model.ad

/**
 * The ad of a VAST document: its creatives, the impression trackers, and the error trackers hit
 * when the ad cannot be used.
 */
internal data class VastAdEntity(
    val creatives: List<VastCreative>,
    val impressionTracking: List<String>,
    val errorTracking: List<String> = emptyList(),
)

/**
 * A VAST time offset: a fixed time or a fraction (0..1) of the media duration.
 */
sealed interface VastOffset {
    data class Time(val millis: Long) : VastOffset

    data class Percent(val fraction: Float) : VastOffset

    /**
     * Percent scales the duration: 0.25 of 20000 ms gives 5000 ms, truncated toward zero. Time
     * ignores the duration.
     */
    fun toMillis(durationMillis: Long): Long =
        when (this) {
            is Time -> millis
            is Percent -> (durationMillis * fraction).toLong()
        }
}

/**
 * The Tracking elements of a Linear creative, in document order.
 */
data class VastLinearTracking(val events: List<VastTrackingEvent>)

/**
 * One Tracking element: its event name, URL and, for progress events, its offset.
 */
data class VastTrackingEvent(val event: String, val url: String, val offset: VastOffset? = null)

/**
 * Only a Static resource gives a video scene its icon URL.
 */
data class VastIcon(
    val program: String?,
    val resource: VastResource?,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val viewTracking: List<String>,
)

/**
 * The three VAST resource kinds; only Static carries a creativeType.
 */
sealed interface VastResource {
    data class Static(val url: String, val creativeType: String?) : VastResource

    data class Html(val content: String) : VastResource

    data class IFrame(val url: String) : VastResource
}
