package io.adn.sdk.publisher

/**
 * The mediation platform that calls the SDK; value is what the SDK reports.
 */
enum class AdnMediationType(val value: String) {
    /**
     * Values are lowercase with no separators, e.g. levelplay.
     */
    NONE("none"),
    MAX("max"),
    LEVEL_PLAY("levelplay"),
    ADMOB("admob"),
    CUSTOM("custom")
}
