package p.haeg.ad

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import org.json.JSONObject

/**
 * Utility class for resolving LevelPlay ad information and server data.
 * Provides helper methods to extract and validate ad data, check bidding status, and convert ad info to JSON.
 */
internal object AdDataResolver {

    private var cachedAdapter: AdapterConfig? = null

    /**
     * Ensures the LevelPlay interstitial adapter config is cached from the registry.
     */
    fun loadAdapter() {
        cachedAdapter =
            AdapterRegistry.getInstance().getAdNetworkConfig(AdSdk.LEVELPLAY, AdFormat.INTERSTITIAL) as? AdapterConfig
    }

    /**
     * Checks if the given object is a LevelPlayInterstitialAd instance.
     * @param adObject The object to check.
     * @return true if it is a LevelPlayInterstitialAd, false otherwise.
     */
    fun isLevelPlayInterstitial(adObject: Any?): Boolean {
        // Reloads the cached config on every call, so later lookups use the current registry
        // entry.
        loadAdapter()
        // The class-presence check comes first, so the is-check runs only when the class was
        // found.
        return ClassChecker.isAvailable("com.unity3d.mediation.interstitial.LevelPlayInterstitialAd") &&
                adObject is LevelPlayInterstitialAd
    }

    /**
     * Finds the server data of a bidding ad whose [AdData] configuration matches the predicate.
     * @param adObject The object to search for server data.
     * @param identification The identification string for configuration.
     * @param isCorrectAdData Predicate to validate the configuration value.
     * @return The server data string if found, null otherwise.
     */
    fun findServerDataByPredicate(
        adObject: Any?,
        identification: String,
        isCorrectAdData: (String?) -> Boolean
    ): String? {
        return SafeRunner.a {
            if (adObject == null) return@a null
            // Both the class check and the bidding check must pass before the configs are
            // searched. A non-bidding ad gives null.
            if (ClassChecker.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData") &&
                isBiddingAd(adObject)
            ) {
                findServerDataInConfigs(adObject, identification, isCorrectAdData)
            } else null
        }
    }

    /**
     * Extracts the AdData.serverData from the LevelPlay ad object.
     * @param adObject The object to extract server data from.
     * @return The server data string if found, null otherwise.
     */
    fun getServerData(adObject: Any?): String? = SafeRunner.a {
        if (adObject == null || !ClassChecker.isAvailable("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) return@a null
        // The lookup depth comes from the cached adapter config, which is null until loadAdapter
        // has run.
        AdObjectLookup.findObject(
            AdDataType.LEVELPLAY_AD_DATA,
            AdData::class.java,
            adObject,
            cachedAdapter?.f()?.md
        )?.serverData
    }

    /**
     * Returns the server data of the ad if the given instance ID belongs to a bidding instance.
     * @param adObject The LevelPlay ad object.
     * @param instanceId The instance ID to check.
     * @return The server data string if the instance is bidding, null otherwise.
     */
    fun getServerDataForInstance(adObject: Any?, instanceId: String?): String? = SafeRunner.a {
        if (!isBiddingInstance(adObject, instanceId)) return@a null

        getServerData(adObject)
    }

    /**
     * Finds the server data of the ad's [AdData] whose configuration value for [identification]
     * satisfies the predicate, falling back to any other [AdData] reachable from the ad object.
     */
    fun findServerDataInConfigs(
        adObject: Any?,
        identification: String,
        isCorrectAdData: (String?) -> Boolean
    ): String? = SafeRunner.a {
        if (adObject == null) return@a null

        // 1. Check AdData first
        val adData = AdObjectLookup.findObject(
            AdDataType.LEVELPLAY_AD_DATA,
            AdData::class.java,
            adObject,
            cachedAdapter?.b()?.md
        )
        // A missing key, or a value that is not a String, gives null, and the predicate still
        // decides whether null counts as a match.
        val config = adData?.configuration?.get(identification) as? String

        if (isCorrectAdData(config)) {
            // This is reached when the predicate accepts the config even though adData itself was
            // null, so the result can still be null.
            return@a adData?.serverData
        }

        // 2. Otherwise search every AdData reachable from the ad object
        val allAdData = AdObjectLookup.a(
            AdData::class.java,
            adObject,
            10
        )

        // If no reachable AdData matches, the result is null. When several match, the first one
        // found wins.
        return@a allAdData.firstOrNull { candidate ->
            isCorrectAdData(candidate?.configuration?.get(identification) as? String)
        }?.serverData
    }

    /**
     * Checks if the ad is a bidding ad by extracting the LevelPlayAdInfo from the ad object.
     * @param adObject The object to extract LevelPlayAdInfo from.
     * @return true if the ad is a bidding ad, false otherwise.
     */
    fun isBiddingAd(adObject: Any?): Boolean = SafeRunner.a {
        if (adObject == null || !ClassChecker.isAvailable("com.unity3d.mediation.LevelPlayAdInfo")) {
            return@a false
        }
        val info = AdObjectLookup.findObject(
            AdDataType.LEVELPLAY_INFO,
            LevelPlayAdInfo::class.java,
            adObject,
            cachedAdapter?.c()?.md
        )
        // A null info or a null instanceName gives null, which the elvis below turns into false.
        info?.instanceName?.contains("bidding", ignoreCase = true)
    } ?: false

    /**
     * Checks if a specific instance ID belongs to a bidding instance from a list of impression data.
     * @param adObject The LevelPlay ad object.
     * @param instanceId The instance ID to check.
     * @return true if the instance is bidding, false otherwise.
     */
    fun isBiddingInstance(adObject: Any?, instanceId: String?): Boolean = SafeRunner.a {
        if (adObject == null || instanceId == null ||
            !ClassChecker.isAvailable("com.ironsource.mediationsdk.impressionData.ImpressionData")
        ) {
            return@a false
        }

        val impressionDataList = AdObjectLookup.a(
            ImpressionData::class.java,
            adObject,
            cachedAdapter?.g()?.md ?: 5
        )

        // The first impression whose instanceId equals the argument and whose name contains
        // "bidding" ends the scan with true.
        impressionDataList.forEach { impressionData ->
            if (impressionData.instanceId == instanceId &&
                impressionData.instanceName.contains("bidding", ignoreCase = true)
            ) {
                return@a true
            }
        }
        false
    } ?: false

    /**
     * Parses the string form of the given [AdInfo] as JSON.
     * @param adInfo The AdInfo object to convert.
     * @return A JSONObject representation of the ad info, or null if adInfo is null.
     */
    fun adInfoToJson(adInfo: AdInfo?): JSONObject? {
        // Throws if the string form is not valid JSON, since JSONObject parsing is not guarded
        // here.
        return adInfo?.toString()?.let { JSONObject(it) }
    }

    fun levelPlayInfoToJson(adInfo: LevelPlayAdInfo?): JSONObject? {
        // The string form is the comma-separated "key: value" text handled by parseAdInfoString.
        return adInfo?.toString()?.let { parseAdInfoString(adInfo.toString()) }
    }


    /**
     * Parses a string representation of ad information into a JSON object.
     * @param adInfoString The string representation of ad information.
     * @return A JSONObject representation of the ad info, or null if parsing fails.
     */
    fun parseAdInfoString(adInfoString: String?): JSONObject? {
        // Null or empty input gives null rather than an empty JSON object.
        if (adInfoString.isNullOrEmpty()) return null
        try {
            // Splits on ", " and then each part on the first ": " only, so a value holding ": "
            // stays whole. Parts without ": " are dropped, and a later duplicate key overwrites an
            // earlier one. For example, "a: 1, b: x: y, c" gives {a=1, b="x: y"}.
            val jsonMap = adInfoString.split(", ").mapNotNull { pair ->
                pair.split(": ", limit = 2).takeIf { it.size == 2 }?.let { it[0].trim() to it[1].trim() }
            }.toMap()
            return JSONObject(jsonMap)
        } catch (e: Exception) {
            ErrorLogger.log(e)
            return null
        }
    }
}
