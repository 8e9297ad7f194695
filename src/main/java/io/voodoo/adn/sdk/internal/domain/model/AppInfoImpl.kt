package io.voodoo.adn.sdk.internal.domain.model

import android.content.Context

/**
 * App information, dynamically fetched from package manager.
 */
class AppInfoImpl(val context: Context) : AppInfo {

    /**
     * Any failure, including a null versionName hitting the !!, falls back to an empty string.
     */
    override val appVersion: String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
    } catch (e: Exception) {
        ""
    }

    override val appBundleId: String = context.packageName

}
