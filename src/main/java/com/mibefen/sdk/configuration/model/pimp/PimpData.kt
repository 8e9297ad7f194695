/*
 * Builds a snapshot of the SDK's current state and returns it as a JSON object. collect reads
 * global singletons (AdapterRegistry, SdkSettings, SdkConfig, SessionData) at call time and writes
 * nothing back. It assembles three parts: one entry per registered ad network, a list of feature
 * flags, and the meta section. These parts fill the data classes, Gson serializes them, and the
 * resulting string is parsed into a JSONObject.
 */
package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import com.google.gson.Gson
import org.json.JSONObject
import sdkcore.engine.ad.AdapterRegistry
import p.haeg.ad.ClassChecker
import p.haeg.ad.SdkConfig
import p.haeg.ad.SdkSettings
import p.haeg.ad.SessionData

/**
 * Gson serializes this class by property name, so adNetworks, meta and features become the
 * top-level JSON keys.
 */
data class PimpData(
    val adNetworks: List<AdNetwork>,
    val meta: Meta,
    val features: List<FeatureFlag>

) {
    companion object {
        /**
         * Each call rebuilds every value, so repeated calls reflect any change in settings, remote
         * config or registered adapters.
         */
        fun collect(): JSONObject {
            // The registry key names the adapter and also indexes both count maps. A null map or a
            // missing key yields 0.
            val adNetworks = AdapterRegistry.adapters().entries.map {
                val name = it.value.adSdk().lowerCaseName
                val id = it.value.adSdk().id
                // Only AdapterStatus.COMPLETE gives true; every other status reports false.
                val status = (it.value.adapterStatus() == AdapterStatus.COMPLETE)
                val requestCount = SdkSettings.features().requestCounts()?.get(it.key) ?: 0
                val version = it.value.version()
                val eligibleImpCount = SdkSettings.features().impressionCounts()?.get(it.key) ?: 0
                // The request count is stored as tli and the eligible impression count as tlr.
                AdNetwork(
                    id = id,
                    name = name,
                    support = status,
                    tli = requestCount,
                    version = version,
                    tlr = eligibleImpCount
                )
            }

            // Each flag pairs what the publisher's configuration asks for (publisherFlag) with
            // what the SDK's settings or remote config allow (featureFlag). They appear in the
            // JSON array in the order added: tlr, tli, aps, ltv.
            val formatFlags = mutableListOf<FeatureFlag>()
            val isRewardedFormatRequested = ClassChecker.containsFormat(
                SdkSettings.configuration()?.adFormats(), AdFormat.REWARDED
            )
            val isRewardedFormatEnabled = SdkSettings.features().isFormatEnabled(AdFormat.REWARDED)
            formatFlags.add(
                FeatureFlag(
                    name = "tlr",
                    publisherFlag = isRewardedFormatRequested,
                    featureFlag = isRewardedFormatEnabled
                )
            )

            val isInterstitialFormatRequested = ClassChecker.containsFormat(
                SdkSettings.configuration()?.adFormats(), AdFormat.INTERSTITIAL
            )
            val isInterstitialFormatEnabled = SdkSettings.features().isFormatEnabled(AdFormat.INTERSTITIAL)
            formatFlags.add(
                FeatureFlag(
                    name = "tli",
                    publisherFlag = isInterstitialFormatRequested,
                    featureFlag = isInterstitialFormatEnabled
                )
            )

            // With no configuration, the publisher side of aps is false.
            val apsPublisherEnabled = SdkSettings.configuration()?.isApsEnabled() ?: false
            val apsEnabled = SdkConfig.remoteConfig().isApsEnabled()
            formatFlags.add(
                FeatureFlag(
                    name = "aps",
                    publisherFlag = apsPublisherEnabled,
                    featureFlag = apsEnabled
                )
            )

            // ltv has no publisher setting, so its publisherFlag is always true.
            formatFlags.add(
                FeatureFlag(
                    name = "ltv",
                    publisherFlag = true,
                    featureFlag = SdkConfig.remoteConfig().isLtvEnabled()
                )
            )
            // cached unwraps the block-list flag with get(); at is the accountType value of the
            // block-list config.
            val blocklist = Bl(
                cached = SdkConfig.remoteConfig().isBlockListEnabled().get(),
                at = SdkConfig.blockListConfig().stringValue("accountType"),
                bVer = SdkConfig.remoteConfig().blockListVersion()
            )
            // Null session values become empty strings, so both fields always serialize as
            // strings.
            val publisher = Publisher(
                bundleId = SessionData.bundleId() ?: "",
                pVer = SessionData.publisherVersion() ?: ""
            )
            // Every field falls back when the configuration or its debug settings are null: the
            // booleans to false and blockDomains to "none". Domains are joined with commas, so
            // [a.com, b.com] becomes "a.com,b.com".
            val debugInfo = DebugInfo(
                blockAll = SdkSettings.configuration()?.debugSettings()?.isBlockAll() ?: false,
                enable = SdkSettings.configuration()?.debugSettings()?.isDebug() ?: false,
                blockDomains = SdkSettings.configuration()?.debugSettings()?.getBlockDomains()
                    ?.joinToString(separator = ",") ?: "none",
                reportAll = SdkSettings.configuration()?.debugSettings()?.isReportAll() ?: false
            )
            // A missing or unparsable config_ts reports 0.
            val config = Config(
                isExp = SdkConfig.configController().isConfigEnabled(),
                version = SdkConfig.sdkConfigWrapper().getString("config_js", ""),
                ts = SdkConfig.sdkConfigWrapper().getString("config_ts", "").toLongOrNull() ?: 0L
            )
            // wrapperType is passed explicitly with the same value as its default.
            val sdkData = Sdk(
                wrapperType = "android-sdk",
                sdkVersion = "2.27.0",
                // The Unity version is only available when the Unity mediation bridge is on the classpath
                unityVersion = if (!ClassChecker.isAvailable("com.mibefen.unity.mediation.AHUnityMediators")) {
                    "none"
                } else {
                    // Even when the bridge class is present, a null Unity version still reports
                    // "none".
                    AHUnityMediators.getUnityVersion() ?: "none"
                },
                config = config,
                debugInfo = debugInfo,
                isFreshInstall = SdkSettings.isFreshInstall()
            )
            // Meta is built without a schema argument, so it keeps the default Schema.
            return JSONObject(
                Gson().toJson(
                    PimpData(
                        adNetworks = adNetworks,
                        meta = Meta(sdk = sdkData, publisher = publisher, bl = blocklist),
                        features = formatFlags
                    )
                )
            )
        }
    }
}
