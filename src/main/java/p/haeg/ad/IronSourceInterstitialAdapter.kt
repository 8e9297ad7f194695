package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk

internal class IronSourceInterstitialAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2() {

    override fun getAdHandler(): BannerAdCallback {
        return IronSourceInterstitialAdHandlerFactory().createAdNetworkHandler(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> getMaxAdObject()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> getIronSourceAdObject()
            else -> adNetworkParams.adObject
        }
    }

    private fun getIronSourceAdObject(): Any? {
        // Resolvable objects are searched by demand source name; others go through the IronSource
        // instance map.
        return if (IronSourceAdResolver.canResolve(adNetworkParams.adObject)) {
            getAdObjectByDemandSource()
        } else {
            getAdObjectFromDemandSourceMap()
        }
    }

    private fun getAdObjectByDemandSource(): Any? {
        return SafeExecutor.execute {
            IronSourceAdResolver.findAdData(
                adNetworkParams.adObject,
                "demandSourceName",
                ::isCorrectAdData
            )?.let {
                // Overwrites the shared params: no match sets the ad object to null and marks it
                // not extracted.
                adNetworkParams.isAdExtracted = true
                adNetworkParams.adObject = it
            } ?: run {
                adNetworkParams.isAdExtracted = false
                adNetworkParams.adObject = null
            }
            // Always yields null; callers must read the result from adNetworkParams.adObject.
            null
        }
    }

    /**
     * Looks the ad up in the cached demand source map first, then reads the
     * demand source map from the IronSource instance and caches it.
     */
    private fun getAdObjectFromDemandSourceMap(): Any? {
        // The cache is shared across adapters; a hit returns without touching the params.
        AdNetworkAdapter2.cachedAdDataMap?.get(adNetworkParams.mediatorExtraData.adUnitId)?.let { return it }
        val adObject = adNetworkParams.adObject ?: return null
        // Searches at most 4 levels deep for a field whose class is named IronSource.
        val ironSourceField = FieldSearcher.findByClassName(adObject, "IronSource", 4) ?: return null
        val map = FieldReader.readField(ironSourceField.value, "mDemandSourceToISAd", 0, Map::class.java) ?: return null
        return SafeExecutor.execute {
            @Suppress("UNCHECKED_CAST")
            AdNetworkAdapter2.cachedAdDataMap = map as? Map<String, Any?>
            // Keys look like "IronSource_" plus the ad unit id, e.g. "IronSource_5" for unit "5".
            map["IronSource_" + adNetworkParams.mediatorExtraData.adUnitId]
        }
    }

    private fun getMaxAdObject(): Any? {
        val extractedAd = MaxAdDataExtractor.extractAdData(adNetworkParams.adObject)
        // On failure the shared ad object is cleared, so null is returned and later callers see no
        // ad.
        extractedAd?.let {
            adNetworkParams.isAdExtracted = true
            adNetworkParams.adObject = extractedAd
        } ?: run {
            adNetworkParams.isAdExtracted = false
            adNetworkParams.adObject = null
        }

        return adNetworkParams.adObject
    }

    /**
     * Determines if the given ad data identification belongs to this IronSource ad unit.
     *
     * @param adDataIdentification The ad data identification.
     * @return True if it equals "IronSource_" followed by the ad unit id, false otherwise.
     */
    private fun isCorrectAdData(adDataIdentification: String) =
        adDataIdentification == "IronSource_" + adNetworkParams.mediatorExtraData.adUnitId

    override fun getExtraData(): Nothing? = null
}
