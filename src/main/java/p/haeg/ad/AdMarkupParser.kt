/*
 * Parses an ad markup string into a JSON "data" object and classifies the ad as VAST, MRAID or
 * JSON. loadFromAdView decodes the markup through MarkupCodec, keeps the "data" object and runs
 * parseMarkup, which sets creativeType, adType and either vastData or displayData. The getters
 * then return those fields. The creative id is read from data lazily and cached. clear only drops
 * data, so parsed fields and a cached creative id stay set.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class AdMarkupParser(
    val adFormat: AdFormat,
    val config: AdNetworkConfig
) : AdDataSource<Any>() {
    var displayData: String? = null
    var vastData: String? = null
    private var data: JSONObject? = null

    var creativeId: String = ""
    var creativeType: AdContentType = AdContentType.UNKNOWN
    var adType: AdRenderType = AdRenderType.UNKNOWN

    override fun loadFromAdView(adView: WeakReference<Any>) {
        // The weak reference must still hold a String; a collected referent or any other type
        // leaves all state unchanged.
        val markup = (adView.get() as? String) ?: return

        val decoded = MarkupCodec.instance.decode(markup)
        // A blank decode result returns early, so it never reaches the JSONObject parser and
        // earlier parsed values stay in place.
        if (decoded.isBlank()) return

        data = JSONObject(decoded).optJSONObject("data")
        parseMarkup()
    }

    override fun getAdType(): AdRenderType {
        return adType
    }

    override fun getCreativeType(): AdContentType {
        return creativeType
    }

    override fun getCreativeId(): String {
        // The id is cached only once it is non-blank; when data lacks "creative_id", optString
        // yields "" and the lookup repeats on every call.
        if (creativeId.isBlank()) {
            creativeId = data?.optString("creative_id") ?: ""
            return creativeId
        }
        return creativeId
    }

    override fun getInterstitialType(): AdListener? {
        // Only JSON and VAST map to an interstitial listener type; MRAID and UNKNOWN give null.
        return when(adType) {
            AdRenderType.JSON -> AdListener.INTERSTITIAL_AD_JSON
            AdRenderType.VAST -> AdListener.INTERSTITIAL_VAST
            else -> null
        }
    }

    override fun getData(): Any? {
        return data
    }

    override fun getMraidData(): String? {
        return displayData
    }

    override fun getVastData(): String? {
        return vastData
    }

    override fun release() {
    }

    override fun clear() {
        data = null
    }

    fun parseMarkup() {
        val markupData = data ?: return
        val vastData = markupData
            .optJSONObject("video")
            ?.optString("data")
        val displayData = markupData
            .optJSONObject("display")
            ?.optString("data")

        if (!vastData.isNullOrBlank()) {
            creativeType = AdContentType.VIDEO
        }

        // This check runs after the video check, so markup with both video and display payloads
        // ends up as HTML.
        if (!displayData.isNullOrBlank()) {
            creativeType = AdContentType.HTML
        }

        val backupVast = vastData.orEmpty()
        // Video data counts as VAST when it starts, ignoring case, with either configured key; a
        // missing payload becomes "" and matches neither unless a key is empty.
        val isVast =
            backupVast.startsWith(config.vastData.key, true)
                || (backupVast.startsWith(config.vastDataBackup.key, true))

        val backupDisplay = displayData.orEmpty()
        val isMraid =
            backupDisplay.startsWith(config.data.key, true)
                || backupDisplay.contains(config.data.reg)

        // VAST wins over MRAID and anything else becomes JSON; only the matching payload is copied
        // into its field, so the other field keeps any earlier value.
        adType = when {
            isVast -> {
                this.vastData = vastData
                AdRenderType.VAST
            }

            isMraid -> {
                this.displayData = displayData
                AdRenderType.MRAID
            }

            else -> AdRenderType.JSON
        }
    }

    companion object
}
