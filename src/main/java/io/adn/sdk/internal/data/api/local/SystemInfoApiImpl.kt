/*
 * The OS version, maker and model are read once, when the instance is built, with a null version
 * or model turned into an empty string. Screen size and locale are read on every call, so they
 * follow configuration changes.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.os.Build
import io.adn.sdk.internal.domain.model.metrics.ScreenSize

/**
 * Device facts from [Build] and the app's current configuration.
 */
internal class SystemInfoApiImpl(private val appContext: Context) : SystemInfoApi {
    override val osVersion: String = Build.VERSION.RELEASE.orEmpty()

    override val manufacturer: String? = Build.MANUFACTURER

    override val model: String = Build.MODEL.orEmpty()

    /**
     * Width and height are in dp, as Configuration reports them.
     */
    override fun screenSize(): ScreenSize =
        appContext.resources.configuration.let { ScreenSize(it.screenWidthDp, it.screenHeightDp) }

    /**
     * Index 0 is the user's first preferred locale in the configuration's list.
     */
    override fun locale(): String =
        appContext.resources.configuration.locales[0].toLanguageTag()
}
