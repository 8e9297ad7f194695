/*
 * Reads the host app's version and package name from the context once, when the object is built.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context

/**
 * App information, dynamically fetched from package manager.
 */
internal class AppInfoApiImpl(val appContext: Context) : AppInfoApi {

    /**
     * Any failure, including a null versionName, yields an empty string.
     */
    override val appVersion: String = try {
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName!!
    } catch (e: Exception) {
        ""
    }

    override val appBundleId: String = appContext.packageName

}
