/*
 * Parses the "interstitial" section of a JSON config into two RefGenericConfigAdNetworksDetails
 * objects via Gson, one from "max_adview" and one from "wv". Both start as default instances,
 * which the getters return when the section is missing.
 */
package p.haeg.ad

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialConfig(jsonObj: JSONObject?) :
    AdConfigBase(
        jsonObj,
        "interstitial"
    ) {
    private var webViewConfig = RefGenericConfigAdNetworksDetails()
    private var maxAdViewConfig = RefGenericConfigAdNetworksDetails()

    init {
        // When jsonObj is null or has no "interstitial" object, neither parser runs and both
        // configs stay default.
        jsonObj?.optJSONObject("interstitial")?.let { adConfig ->
            parseMaxAdView(adConfig)
            parseWebView(adConfig)
        }
    }

    private fun parseMaxAdView(adConfig: JSONObject) {
        val maxAdViewJson = adConfig.optJSONObject("max_adview")
        val gson =
            GsonBuilder().create()
        // A missing "max_adview" sends an empty string to Gson, which returns null, so the default
        // instance is used instead.
        maxAdViewConfig =
            gson.fromJson(maxAdViewJson?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
                ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseWebView(adConfig: JSONObject) {
        val webViewJson = adConfig.optJSONObject("wv")
        val gson =
            GsonBuilder().create()
        // Same fallback as for max_adview: a missing "wv" object gives an empty string, Gson
        // returns null, and a default instance is stored.
        webViewConfig =
            gson.fromJson(webViewJson?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java)
                ?: RefGenericConfigAdNetworksDetails()
    }

    fun getMaxAdViewConfig(): RefGenericConfigAdNetworksDetails {
        return maxAdViewConfig
    }

    fun getWebViewConfig(): RefGenericConfigAdNetworksDetails {
        return webViewConfig
    }
}
