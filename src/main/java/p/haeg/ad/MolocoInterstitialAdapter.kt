package p.haeg.ad

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Moloco adapter implementation that provides specialized handling for Moloco ad network.
 * This adapter handles MRAID interstitial ads shown through Moloco SDK.
 *
 * Key Features:
 * - Manages MRAID WebView monitoring
 * - Maintains ad verification state
 */
class MolocoInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : MediationAdapterBase(adNetworkParams, createProcessor(adNetworkParams), false) {

    /**
     * Stays DO_NOT_WAIT until a WebView lookup started on load returns no view.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT
    /**
     * Assigned in init, before any other member uses it.
     */
    private lateinit var config: MolocoConfig

    /**
     * Object responsible for creating the appropriate processor
     * with Moloco-specific configurations.
     */
    companion object Factory {
        /**
         * Creates a MolocoAdProcessor instance configured for interstitial ads.
         * @param adNetworkParams The network parameters for ad operations
         * @return MolocoAdProcessor instance
         */
        fun createProcessor(adNetworkParams: AdNetworkParams): MolocoAdProcessor =
            MolocoAdProcessor(
                ProcessorParams(
                    isDynamicViewGroup = adNetworkParams.f(),
                    scope = adNetworkParams.a(),
                    adSdk = AdSdk.MOLOCO,
                    activityClasses = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    adFormat = AdFormat.INTERSTITIAL,
                    adCallbackEvents = adNetworkParams.adSpot.i(),
                    adDataParams = adNetworkParams.adSpot.d(),
                    playerParams = createPlayerProcessor(adNetworkParams)
                )
            )

        private fun createPlayerProcessor(adNetworkParams: AdNetworkParams): MolocoAdPlayerProcessor {
            return MolocoAdPlayerProcessor(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.INTERSTITIAL,
                    renderType = AdRenderType.MRAID,
                    scope = adNetworkParams.a(),
                    AdDataType.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    detectionDispatcher = Dispatchers.Default,
                    exportDispatcher = Dispatchers.Main,
                    sharedPrefKey = AdDataType.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "mr_ad_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }
    }

    init {
        // Must run before anything calls dispatchWebViewEvent, which reads config.
        loadMolocoConfig()
        loadAd(adNetworkParams.activity, adNetworkParams.adSpot, null, null)
    }

    /**
     * Triggers player data detection when the Moloco ad is attached to an activity.
     * @param activity The activity to which the ad is attached
     */
    override fun onResume(activity: Activity?) {
        super.onResume(activity)
        activity?.let {
            // A second WebView search on attach happens only when the load-time search found
            // nothing.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                dispatchWebViewEvent(it, resultCallback = ::viewReady)
            }
            // Sent for every non-null activity, whatever the verification status.
            eventBus.send(EventType.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun getVerificationStatus() = verificationStatus

    override fun e() {
        f.e()
    }

    /**
     * Handles ad loaded event and initiates WebView detection.
     * @param adObject The loaded ad object containing WebView
     */
    override
    fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        adObject?.let {
            // A null result here switches the status to WAIT_FOR_DIAGNOSING, which makes
            // onResume(activity) search the activity again.
            dispatchWebViewEvent(it, "onAdLoaded", ::isViewReady)
        }
    }

    /**
     * Dispatches WebView event and handles the response through callbacks.
     * @param extractFrom The object containing WebView information
     * @param eventFunctionName The name of the event to be dispatched
     * @param resultCallback Optional callback to handle the WebView result
     */
    private fun dispatchWebViewEvent(
        extractFrom: Any,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null
    ) {
        n().a(
            WebViewEvent(
                isDynamicViewGroup = j().a(),
                type = AdDataType.MOLOCO_INTERSTITIAL_MRAID_WEBVIEW,
                extractFrom = extractFrom,
                extractorDepth = config.h().md ?: 12,
                lastFoundWebView = g,
                clazz = MolocoInterstitialAdapter::class.java,
                eventFunctionName = eventFunctionName,
                resultCallback = resultCallback
            )
        )
    }

    /**
     * Loads Moloco configuration from the ad network registry.
     * Specifically fetches configuration for Moloco interstitial ads.
     */
    fun loadMolocoConfig() {
        // An unchecked cast, so a registry entry of another type throws ClassCastException at
        // construction.
        config = AdapterRegistry.getInstance().getAdNetworkConfig(
            AdSdk.MOLOCO,
            AdFormat.INTERSTITIAL,
        ) as MolocoConfig
    }

    /**
     * Creates the Moloco ad context for the given ad object and mediator data.
     */
    override fun initVerification(adObject: Any?, adInfo: VerificationInfo?) {
        // Early null checks before any object creation
        if (adObject == null || adInfo == null) return
        SafeRunner.a {
            // If the extractor has another type, the context is left unchanged.
            val extractor = j().k() as? AdMetaDataExtractor ?: return@a
            f = MolocoAdContext(
                adObject = adObject,
                validClasses = m()?.f()?.d(),
                adFormat = AdFormat.INTERSTITIAL,
                adInfo = adInfo,
                metaDataExtractor = extractor,
                eventBus = eventBus
            )
        }
    }

    private fun viewReady(view: WebView?) {

    }

    /**
     * Only a null view changes the status. A found view leaves it unchanged.
     */
    private fun isViewReady(view: WebView?) {
        if (view == null) {
            verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        }
    }
}
