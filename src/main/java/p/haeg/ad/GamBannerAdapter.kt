/*
 * Adapts GAM banner ads. The event bus with an empty processor list is built before the instance
 * exists, the banner config is read from the registry, and the first ad is handled in the
 * constructor. initVerification wraps the view and mediator data into GamBannerAdInfo. parseAdJson
 * forwards that info's ad type to the presenter and returns its extractor data as JSON. A click
 * reloads the config from the registry.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class GamBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter2(
    adNetworkParams,
    createAdWrapper(adNetworkParams),
    useCustomProcessor = true
) {

    private var gamBannerConfig: GamBannerConfig? =
        AdapterRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER) as? GamBannerConfig

    /**
     * Runs during construction, after gamBannerConfig is loaded, so the first ad info receives
     * the registered config (null when none is registered).
     */
    init {
        onAdReady(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun initVerification(adView: Any?, mediatorExtraData: AdInfo2?) {
        // Without mediator data no ad info is built, and the previous adInfo stays in place.
        mediatorExtraData ?: return

        // If construction throws, the exception is logged and adInfo keeps its earlier value
        // instead of being cleared.
        adInfo = try {
            GamBannerAdInfo(
                adView,
                mediatorExtraData,
                gamBannerConfig,
                getAdNetworkData().getMetaDataExtractor() as AdMetaDataExtractor<Any>,
                getAdNetworkData().isEnabled()
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e)
            return
        }
    }

    override fun onAdClicked() {
        super.onAdClicked()
        loadGamBannerConfig()
    }

    private fun loadGamBannerConfig() {
        // Unlike the field initializer, this is a hard cast: a null or differently typed config
        // throws here instead of yielding null.
        gamBannerConfig =
            AdapterRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }

    override fun parseAdJson(data: Any): JSONObject? {
        // Sends the ad type to the presenter before returning. The result is null when adInfo is
        // absent or its data is not a JSONObject.
        adInfo?.getAdType()?.let { adPresenter?.updateAdType(it) }
        return adInfo?.getMetaDataExtractor()?.data as? JSONObject
    }

    companion object {
        /**
         * Kept in the companion because it is called in the superclass constructor arguments,
         * where instance members cannot be used.
         */
        private fun createAdWrapper(adNetworkParams: AdNetworkParams): EventBus {
            return EventBus(
                ProcessorParams(
                    adapterVersion = adNetworkParams.sdkInfo,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.GAM,
                    processorList = listOf(),
                    adFormat = AdFormat.BANNER,
                    adOwnerSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    configuration = adNetworkParams.mediatorExtraData.mediatorAdUnitId,
                    null
                )
            )
        }
    }

     /**
      * Ignores both the view and the content and returns the metadata extractor's current data.
      */
     override fun extractAdData(view: Any?, adContent: String?): Any? {
        return getAdNetworkData().getMetaDataExtractor()?.data
    }

    override fun getAdContent(view: Any?): Nothing? = null
}
