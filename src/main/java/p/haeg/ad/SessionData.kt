package p.haeg.ad

import android.app.Application
import android.content.Context
import java.util.UUID

/**
 * The app and session that the SDK runs in. No Context is handed to the SDK on the paths in this
 * build, so the process's Application is read from the framework; values are null without it.
 */
object SessionData {
    /**
     * This is made once per process, on first use of the object, so every call returns the same
     * id.
     */
    private val sessionId = UUID.randomUUID().toString()

    fun context(): Context? = try {
        // currentApplication is reached by reflection. Any failure, or no Application yet, gives
        // null.
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application?
    } catch (e: Exception) {
        null
    }

    fun bundleId(): String? = context()?.packageName

    fun appVersion(): String? = context()?.let {
        try {
            // A missing package gives null through the catch, and versionName itself may be null.
            it.packageManager.getPackageInfo(it.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    fun sessionId(): String = sessionId
}
