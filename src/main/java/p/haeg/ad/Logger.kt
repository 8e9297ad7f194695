/*
 * Writes info-level logcat lines under one tag, each prefixed with its category.
 */
package p.haeg.ad

import android.util.Log

enum class LogCategory {
    INTEGRATION_DASHBOARD_INFO
}

object Logger {
    fun log(category: LogCategory, message: String) {
        Log.i("MibeFen", "[$category] $message")
    }
}
