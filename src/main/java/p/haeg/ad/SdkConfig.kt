package p.haeg.ad

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's stored configuration. The remote configuration and blocklist downloads that store it
 * are not part of this build, so their versions read as empty until stored.
 */
object SdkConfig {
    val prefs: SharedPreferences
        get() = SessionData.context()!!.getSharedPreferences("mibefen_sdk", Context.MODE_PRIVATE)

    val sdk = Sdk()

    class Sdk {
        // Gives an empty string when nothing is stored under the key, and never null.
        fun blocklistVersion(): String = prefs.getString("blocklist_version", "") ?: ""
    }
}
