/*
 * Forwards HTTP log events to an optional custom logger, only while isVerbose is true.
 */
package io.voodoo.adn.sdk.internal.logger

object HttpLogger {
    var isVerbose: Boolean = false
    /**
     * With no logger set, events are silently dropped.
     */
    private var customLogger: CustomHttpLogger? = null

    fun setCustomLogger(logger: CustomHttpLogger) {
        customLogger = logger
    }

    fun log(
        event: HttpLogEvent,
    ) {
        if (!isVerbose) return
        customLogger?.log(event)
    }
}
