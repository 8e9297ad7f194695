package io.adn.sdk.internal.domain.model.ad

/**
 * The video events that carry trackers, with their VAST names.
 */
internal enum class AdVideoEvent(val vastName: String) {
    Start("start"),
    FirstQuartile("firstQuartile"),
    Midpoint("midpoint"),
    ThirdQuartile("thirdQuartile"),
    Complete("complete"),
    Mute("mute"),
    Unmute("unmute"),
    Pause("pause"),
    Resume("resume"),
    Skip("skip"),
}

/**
 * A video's trackers: the URLs of each event, and the progress trackers with their offsets.
 */
internal data class AdVideoTracking(
    val events: Map<AdVideoEvent, List<String>>,
    val progress: List<Pair<VastOffset, String>>,
) {
    /**
     * An event missing from the map gives an empty list, never null, so callers can hit its
     * trackers without a check.
     */
    fun urls(event: AdVideoEvent): List<String> = events[event].orEmpty()
}
