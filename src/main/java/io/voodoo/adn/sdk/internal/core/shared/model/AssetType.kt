/*
 * Lists the VAST and composite ad asset kinds, each tied to its string value.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

internal enum class AssetType(val value: String) {
    VAST_MAIN("main"),
    VAST_COMPANION("companion"),
    COMPOSITE_AD_MRAID("mraid"),
    COMPOSITE_AD_STATIC("static")
}
