/*
 * Holds SDK version, Unity version, config, debug info and fresh-install flag for reporting.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Sdk(
    val config: Config,
    val debugInfo: DebugInfo,
    val unityVersion: String,
    val sdkVersion: String,
    val isFreshInstall: Boolean,
    val wrapperType: String = "android-sdk"
)
