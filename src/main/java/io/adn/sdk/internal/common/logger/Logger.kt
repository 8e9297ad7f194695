/*
 * A process-wide logger that writes to the Android log under one tag only while verbose mode is
 * on. It also passes ad events to an optional custom logger whether or not verbose mode is on.
 * Debug and error calls go through the private log method, which puts the class name before the
 * message. External messages are written at verbose level.
 */
package io.adn.sdk.internal.common.logger

import android.util.Log

object Logger {
    private var isVerboseEnabled = false
    private var customAdLogger: CustomAdEventLogger? = null

    fun setCustomAdLogger(logger: CustomAdEventLogger) {
        this.customAdLogger = logger
    }

    fun isVerbose(): Boolean {
        return isVerboseEnabled
    }

    fun setVerbose(isVerbose: Boolean) {
        this.isVerboseEnabled = isVerbose
    }

    fun d(className: String, msg: String) {
        log(className, msg, Log.DEBUG)
    }

    fun e(className: String, msg: String?) {
        // Null or empty messages are dropped before the verbose check, so they never produce a
        // line.
        if (msg.isNullOrEmpty()) return
        log(className, msg, Log.ERROR)
    }

    fun e(loggerTag: String, error: Throwable) {
        // Uses toString when the throwable has no message, so the log always names the error type.
        log(loggerTag, error.message ?: error.toString(), Log.ERROR)
    }

    fun external(msg: String) {
        if (isVerboseEnabled) {
            Log.v(TAG, msg)
        }
    }

    fun log(event: AdLogEvent) {
        // Does nothing until setCustomAdLogger has been called; verbose mode has no effect here.
        customAdLogger?.log(event)
    }

    private fun log(className: String, msg: String, level: Int) {
        if (isVerboseEnabled) {
            Log.println(level, TAG, "$className: $msg")
        }
    }

    private const val TAG = "[AdnSdk]"
}
