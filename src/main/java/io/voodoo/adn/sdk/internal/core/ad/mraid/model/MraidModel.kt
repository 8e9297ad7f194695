package io.voodoo.adn.sdk.internal.core.ad.mraid.model

/**
 * value is the name the MRAID script uses.
 */
internal enum class MraidPlacementType(val value: String) {
    Inline("inline"),
    Interstitial("interstitial"),
}

/**
 * The values match the MRAID view state names, so renaming them changes what the script receives.
 */
internal enum class MraidViewState(val value: String) {
    Loading("loading"),
    Default("default"),
    Resized("resized"),
    Expanded("expanded"),
    Hidden("hidden"),
}

/**
 * Screen size in dp, as MRAID's getScreenSize reports it.
 */
internal data class MraidScreenMetrics(val width: Int, val height: Int)
