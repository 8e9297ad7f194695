package io.adn.sdk.internal.common.logger

/**
 * Receives the ad events handed to [Logger.log].
 */
fun interface CustomAdEventLogger {
    /**
     * A fun interface, so a Kotlin lambda can serve as the logger.
     */
    fun log(event: AdLogEvent)
}

/**
 * One ad event: its name and what it carries.
 */
data class AdLogEvent(
    val name: String,
    val params: Map<String, Any?> = emptyMap(),
)
