/*
 * Supplies the Chartboost interstitial handler and picks the ad object according to the mediating
 * SDK. Under MAX, the mediator wrapper is first unwrapped, and the result and isAdExtracted flag
 * are written back into the shared adNetworkParams before resolution. Under AdMob, GAM, GRAVITE
 * and ADMOST, the object is resolved directly with md from the registered Chartboost interstitial
 * config. Other mediators get the raw object.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class ChartboostInterstitialAdapter(
    override val adNetworkParams: AdNetworkParams
) : AdNetworkAdapter2() {

    override fun getAdHandler(): BannerAdCallback {
        return ChartboostInterstitialAdHandlerFactory().createAdNetworkHandler(adNetworkParams)
    }

    override fun getAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> getMaxAdObject()
            // This path leaves adNetworkParams unchanged and passes the raw ad object to the
            // resolver.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.GRAVITE, AdSdk.ADMOST-> {
                return ChartboostAdResolver.resolve(
                    adNetworkParams.adObject,
                    getChartboostConfig()?.getAdDetails()?.md
                )
            }
            else -> adNetworkParams.adObject
        }
    }

    private fun getMaxAdObject(): Any? {
        val extractedAd = MaxAdDataExtractor.extractAdData(adNetworkParams.adObject)

        // On a failed unwrap, adObject is set to null, so the resolver below receives null.
        extractedAd?.let {
            adNetworkParams.isAdExtracted = true
            adNetworkParams.adObject = it
        } ?: run {
            adNetworkParams.isAdExtracted = false
            adNetworkParams.adObject = null
        }

        return ChartboostAdResolver.resolve(adNetworkParams.adObject, getChartboostConfig()?.getAdDetails()?.md)
    }

    private fun getChartboostConfig(): ChartboostInterstitialConfig? {
        // The safe cast gives null when no config is registered or it has another type, and md is
        // then passed as null.
        return (AdapterRegistry.getInstance().getAdNetworkConfig(
            AdSdk.CHARTBOOST,
            AdFormat.INTERSTITIAL
        ) as? ChartboostInterstitialConfig)
    }

    override fun getExtraData(): Nothing? = null
}
