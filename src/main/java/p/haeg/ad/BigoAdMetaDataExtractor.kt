/*
 * Reads creative metadata and markup from a Bigo ad object through data-ref extraction, using keys
 * and an md value from the network config. extractMetaData caches its results: once creativeId,
 * contentType and renderType are all known, later calls return at once. Banners try only HTML,
 * while other formats try VAST first and fall back to HTML. A successful attempt sets the content
 * and render types. clearMarkup drops only the markup strings, so the ids and types remain and a
 * later call still short-circuits.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.Ad
import java.lang.ref.WeakReference

class BigoAdMetaDataExtractor(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig,
    private val dataRefProvider: DataRefProvider,
) : AdMetaDataExtractor<Any>() {

    override var vastMarkup: String? = null
        private set
    override var htmlMarkup: String? = null
        private set
    override var creativeId = ""
    override var contentType = AdContentType.UNKNOWN
    override var renderType = AdRenderType.UNKNOWN

    private fun extractString(
        dataRefId: AdDataType,
        ad: Ad,
        key: String,
        md: Int,
    ): String? {
        // Returns null when the extractor finds nothing, and the two markup helpers treat that the
        // same as a blank string.
        return DataRefExtractor.extract(dataRefId, ad, key, md)?.value
    }

    /**
     * Extracts metadata (if not found before) from the given ad view.
     */
    override fun extractMetaData(adView: WeakReference<Any>) {
        // All three fields must be known to skip extraction, so a blank creative id forces a retry
        // on every call.
        if (creativeId.isNotBlank() && contentType != AdContentType.UNKNOWN && renderType != AdRenderType.UNKNOWN) return
        if (adView.get() == null) return
        ClassChecker.checkClass("sg.bigo.ads.api.Ad")
        // An object that is not a Bigo Ad ends the call with no state changed.
        val ad = adView.get() as? Ad ?: return
        // A null creative id is stored as empty, which keeps the guard above from ever passing for
        // this ad.
        creativeId = ad.creativeId ?: ""

        if (adFormat == AdFormat.BANNER) {
            extractHtml(ad)
            return
        }
        // For non-banner formats VAST takes priority, and HTML is tried only when no VAST markup
        // was found.
        if (extractVast(ad)) {
            return
        }
        if (extractHtml(ad)) {
            return
        }
    }

    override fun clearMarkup() {
        vastMarkup = null
        htmlMarkup = null
    }

    /**
     * Extracts the HTML markup from the Bigo ad, falling back to the reg path
     * when the key path yields nothing.
     * */
    private fun extractHtml(ad: Ad): Boolean {
        htmlMarkup = extractString(
            dataRefProvider.getHtmlDataRef(), ad,
            config.data.key,
            config.data.md.toInt()
        )
        // The reg path is a second lookup with the same data ref and md, used only when the key
        // path gave null or blank markup.
        if (htmlMarkup.isNullOrBlank()) {
            htmlMarkup = extractString(
                dataRefProvider.getHtmlDataRef(), ad,
                config.data.reg,
                config.data.md.toInt()
            )
        }
        return if (htmlMarkup.isNullOrBlank()) {
            false
        } else {
            contentType = AdContentType.HTML
            renderType = AdRenderType.MRAID
            true
        }
    }

    /**
     * Extracts the VAST markup from the Bigo ad.
     * */
    private fun extractVast(ad: Ad): Boolean {
        vastMarkup = extractString(
            dataRefProvider.getVastDataRef(), ad,
            config.vastData.key,
            config.vastData.md.toInt()
        )
        return if (vastMarkup.isNullOrBlank()) {
            false
        } else {
            contentType = AdContentType.VIDEO
            renderType = AdRenderType.VAST
            true
        }
    }

    /**
     * There is never a data payload, whatever the extracted markup.
     */
    override val data: Nothing? get() = null
    /**
     * The same ad type is reported for every format, including banners.
     */
    override val adType get() = AdListener.REWARDED_AD_VAST

    override fun onReset() { }
}
