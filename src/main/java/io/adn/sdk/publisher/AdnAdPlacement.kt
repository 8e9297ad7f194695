/*
 * Maps each ad placement kind to its fixed display string.
 */
package io.adn.sdk.publisher

enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("Fullscreen"),
    REWARDED("Rewarded Video"),
    NATIVE("Native")
}
