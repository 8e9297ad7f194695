/*
 * Builds the SDK's local configuration from the app's string resources: the app ID (unless the
 * caller passes one), an NDK flag and a Base64-encoded JSON block of SDK settings. fromResources
 * finds each resource by name through getResourcesIdentifier, decodes what it finds and passes the
 * raw values to buildConfig. buildConfig checks the app ID, logs the native-crash state and parses
 * the JSON with Gson. Missing optional resources and unparseable JSON fall back to defaults, while
 * a missing app ID fails the whole load.
 */
package io.embrace.android.embracesdk.config.local

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.embrace.android.embracesdk.EmbraceLogger
import io.embrace.android.embracesdk.internal.ApkToolsConfig
import io.embrace.android.embracesdk.logging.InternalStaticEmbraceLogger

/**
 * Local Embrace configuration, read from the app's string resources.
 */
@Suppress("unused")
internal class LocalConfig(
    val appId: String,
    @field:SerializedName("ndk_enabled") val ndkEnabled: Boolean,
    val sdkConfig: SdkLocalConfig
) {
    /**
     * Resource names looked up by getResourcesIdentifier; each must be declared with the resource
     * type string.
     */
    companion object {
        private const val BUILD_INFO_APP_ID = "emb_app_id"
        private const val BUILD_INFO_NDK_ENABLED = "emb_ndk_enabled"
        private const val BUILD_INFO_SDK_CONFIG = "emb_sdk_config"
        private const val NDK_ENABLED_DEFAULT = false

        // Any failure while reading the resources is rethrown as an IllegalStateException
        // instead of letting the SDK continue without its configuration.
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromResources(context: Context, customAppId: String?): LocalConfig {
            return try {
                val res = context.resources
                // A non-null customAppId wins and the resource is never read; otherwise an absent
                // emb_app_id yields identifier 0, getString throws, and the catch below wraps that
                // failure.
                val appId =
                    customAppId ?: res.getString(getResourcesIdentifier(context, BUILD_INFO_APP_ID, "string"))
                var ndkEnabled = NDK_ENABLED_DEFAULT
                val ndkIdentifier = getResourcesIdentifier(context, BUILD_INFO_NDK_ENABLED, "string")
                // getIdentifier returns 0 for an unknown name, so an absent flag keeps the false
                // default; toBoolean is true only for "true" in any letter case, so "yes" or "1"
                // give false.
                if (ndkIdentifier != 0) {
                    ndkEnabled = res.getString(ndkIdentifier).toBoolean()
                }
                // ignore ndk if it's disabled for this apk
                if (ApkToolsConfig.IS_NDK_DISABLED) {
                    ndkEnabled = false
                }
                val sdkConfigIdentifier = getResourcesIdentifier(context, BUILD_INFO_SDK_CONFIG, "string")
                var sdkConfigJson: String? = null
                if (sdkConfigIdentifier != 0) {
                    val base64String = res.getString(sdkConfigIdentifier)
                    // Malformed Base64 makes decode throw, which is wrapped like any other
                    // failure; the decoded bytes become a String in the platform default charset.
                    sdkConfigJson = String(Base64.decode(base64String, Base64.DEFAULT))
                }
                buildConfig(appId, ndkEnabled, sdkConfigJson)
            } catch (ex: Exception) {
                throw IllegalStateException("Failed to load local config from resources.", ex)
            }
        }

        fun buildConfig(
            appId: String?,
            ndkEnabled: Boolean,
            sdkConfigJson: String?
        ): LocalConfig {
            // When reached from fromResources, this exception is caught there and wrapped in an
            // IllegalStateException.
            if (appId.isNullOrEmpty()) {
                throw IllegalArgumentException("Embrace AppId cannot be null or empty.")
            }

            val state = if (ndkEnabled) "enabled" else "disabled"
            InternalStaticEmbraceLogger.log(
                message = "Native crash capture is $state",
                severity = EmbraceLogger.Severity.INFO,
                forceLog = true
            )

            var localConfig: SdkLocalConfig? = null
            // A JSON failure is only logged, not thrown; Gson can also return null, e.g. for the
            // text "null", and both cases fall through to the default SdkLocalConfig below.
            if (!sdkConfigJson.isNullOrEmpty()) {
                try {
                    localConfig = Gson().fromJson(sdkConfigJson, SdkLocalConfig::class.java)
                } catch (ex: Exception) {
                    InternalStaticEmbraceLogger.log(
                        message = "Failed to parse Embrace config from config json file.",
                        severity = EmbraceLogger.Severity.ERROR,
                        throwable = ex
                    )
                }
            }
            if (null == localConfig) {
                localConfig = SdkLocalConfig()
            }
            return LocalConfig(
                appId = appId,
                ndkEnabled = ndkEnabled,
                sdkConfig = localConfig
            )
        }

        @Suppress("DEPRECATION")
        internal fun getResourcesIdentifier(context: Context, configProperty: String, type: String): Int {
            return context.resources.getIdentifier(
                configProperty,
                type,
                context.packageName
            )
        }
    }
}
