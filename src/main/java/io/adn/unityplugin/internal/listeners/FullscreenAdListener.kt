package io.adn.unityplugin.internal.listeners

import android.util.Log

import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.unityplugin.publisher.AdnUnityCallback

import org.json.JSONObject

/**
 * Translates fullscreen ad SDK events into JSON strings sent to the Unity callback, naming each
 * event by its placement. Load failures and closes also invoke onComplete, which the manager uses
 * to destroy and forget the ad instance. Forwarding errors are caught and logged, so a failing
 * callback does not propagate back into the SDK callback.
 */
class FullscreenAdListener(
    private val placement: AdnAdPlacement,
    private val unityCallback: AdnUnityCallback?,
    private val onComplete: () -> Unit,
) : AdnFullscreenAdListener {
    override fun onAdLoaded(adInfo: AdnAdInfo) {
        forwardUnityEvent("LoadedEvent", adInfo)
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        forwardUnityEvent("LoadFailedEvent", adError = error)
        // Runs after the event is forwarded, so Unity hears of the failure before the instance is
        // destroyed.
        onComplete()
    }

    override fun onAdShown(adInfo: AdnAdInfo?) {
        forwardUnityEvent("DisplayedEvent", adInfo)
    }

    override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) {
    }

    override fun onAdClosed(adInfo: AdnAdInfo?) {
        // Every close sends rewardUser=true, for rewarded and interstitial placements alike.
        forwardUnityEvent("HiddenEvent", adInfo, additionalParams = mapOf("rewardUser" to true))
        onComplete()
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) {
        forwardUnityEvent("ImpressionEvent", adInfo)
    }

    override fun onAdClicked(adInfo: AdnAdInfo?) {
        forwardUnityEvent("ClickedEvent", adInfo)
    }

    private fun forwardUnityEvent(
        eventName: String,
        adInfo: AdnAdInfo? = null,
        adError: AdnAdError? = null,
        additionalParams: Map<String, Any>? = null,
    ) {
        try {
            unityCallback?.onEvent(buildEventArgs(eventName, adInfo, adError, additionalParams).toString())
        } catch (e: Throwable) {
            Log.e("AdnSdk", "[AdnUnityPlugin] ERROR: Failed to forward unity event $eventName - ${e.message}")
        }
    }

    private fun buildEventArgs(
        eventName: String,
        adInfo: AdnAdInfo?,
        adError: AdnAdError?,
        additionalParams: Map<String, Any>?,
    ): JSONObject {
        val eventArgs = JSONObject()

        // For example, INTERSTITIAL with "LoadedEvent" yields "OnInterstitialLoadedEvent". A load
        // failure carries only name, errorCode and errorMessage, because adInfo is null there.
        eventArgs.put("name", getEventNameByPlacement(eventName))
        adInfo?.let {
            eventArgs.put("id", it.id)
            eventArgs.put("adFormat", placement.value)
            eventArgs.put("revenue", it.price)
            eventArgs.put("creativeId", it.creativeId)
        }

        adError?.let {
            eventArgs.put("errorCode", it.errorCode)
            eventArgs.put("errorMessage", it.errorMessage)
        }

        // Added last, so an extra parameter whose key is already set replaces that value.
        additionalParams?.forEach { eventArgs.put(it.key, it.value) }

        return eventArgs
    }

    /**
     * The when covers all three placements without an else, so adding a placement value forces an
     * update here.
     */
    private fun getEventNameByPlacement(eventName: String): String {
        return when (placement) {
            AdnAdPlacement.INTERSTITIAL -> "OnInterstitial$eventName"
            AdnAdPlacement.REWARDED -> "OnRewardedAd$eventName"
            AdnAdPlacement.NATIVE -> "OnNativeAd$eventName"
        }
    }
}
