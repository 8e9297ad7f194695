/*
 * Bridges Unity calls to the Adn SDK. It passes consent, logging, signal and parameter settings
 * straight through, and manages one interstitial and one rewarded fullscreen ad instance. Each
 * load reuses the cached instance, or creates one bound to the current Unity activity. The
 * listener's completion hook destroys that instance and clears the field after a failed load or a
 * close. Show and readiness calls do nothing, or report false, when no instance exists.
 */
package io.adn.unityplugin.internal

import android.app.Activity
import android.util.Log

import com.unity3d.player.UnityPlayer

import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnSdk
import io.adn.unityplugin.internal.listeners.FullscreenAdListener
import io.adn.unityplugin.internal.listeners.InitializationCallback
import io.adn.unityplugin.publisher.AdnUnityCallback

class UnityPluginManager {

    /**
     * Read when each ad listener is constructed, so replacing it later does not reach listeners
     * that already exist.
     */
    private var unityCallback: AdnUnityCallback? = null
    private var interstitialAd: AdnFullscreenAd? = null
    private var rewardedAd: AdnFullscreenAd? = null
    private var logsEnabled: Boolean = false

    fun initialize(callback: AdnUnityCallback) {
        this.unityCallback = callback

        val activity = currentActivity()
        AdnSdk.initialize(activity, InitializationCallback(callback))
    }

    fun isInitialized(): Boolean = AdnSdk.isInitialized()

    fun setHasUserConsent(hasUserConsent: Boolean) {
        AdnSdk.setHasUserConsent(hasUserConsent)
    }

    fun setDoNotSell(doNotSell: Boolean) {
        AdnSdk.setDoNotSell(doNotSell)
    }

    fun setVerboseLogging(enabled: Boolean) {
        logsEnabled = enabled
        AdnSdk.setVerbose(enabled)
    }

    /**
     * Set publisher signals from JSON string
     */
    fun setPublisherSignals(json: String) {
        AdnSdk.setPublisherSignals(json)
    }

    /**
     * Set a single publisher signal with type conversion
     */
    fun setPublisherSignal(key: String, value: String) {
        // Wraps the single converted pair in a one-entry map, using the map overload of
        // setPublisherSignals rather than the JSON one.
        AdnSdk.setPublisherSignals(mapOf(key to convertStringValue(value)))
    }

    /**
     * Set an SDK parameter with type conversion
     */
    fun setSdkParameter(key: String, value: String) {
        AdnSdk.setSdkParameter(key, convertStringValue(value))
    }

    /**
     * Convert string value to appropriate type (boolean, int, float, or string)
     */
    private fun convertStringValue(value: String): Any {
        return when {
            value == "true" -> true
            value == "false" -> false
            value.toIntOrNull() != null -> value.toInt()
            value.toFloatOrNull() != null -> value.toFloat()
            else -> value
        }
    }

    /**
     * Returns the SDK debug info.
     */
    fun logSdkDebugInfo(): String {
        return AdnSdk.logSdkDebugInfo()
    }

    /**
     * Enables or disables the SDK test mode.
     */
    fun setTestMode(isTesting: Boolean) {
        AdnSdk.setTestMode(isTesting)
    }

    // region Interstitial

    fun loadInterstitial() {
        if (!isInitialized()) {
            logUninitializedAccessError("loadInterstitial")
            return
        }

        // Reuses an existing instance, so repeated loads go to the same object; a new one is
        // created only after destroyInterstitial has nulled the field.
        interstitialAd = interstitialAd ?: run {
            val activity = currentActivity()
            AdnSdk.getInterstitialAdInstance(
                activity = activity,
                listener = FullscreenAdListener(
                    placement = AdnAdPlacement.INTERSTITIAL,
                    unityCallback = unityCallback,
                    onComplete = ::destroyInterstitial
                )
            )
        }

        interstitialAd?.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.INTERSTITIAL))
    }

    fun isInterstitialReady(): Boolean {
        return interstitialAd?.isReady() ?: false
    }

    fun showInterstitial() {
        interstitialAd?.show()
    }

    /**
     * Passed to the listener as onComplete, so it runs after a failed load or a close; nulling the
     * field lets the next load build a fresh instance.
     */
    private fun destroyInterstitial() {
        interstitialAd?.let { destroyFullscreenAd(it) }
        interstitialAd = null
    }

    // endregion

    // region Rewarded

    fun loadRewardedAd() {
        if (!isInitialized()) {
            logUninitializedAccessError("loadRewardedAd")
            return
        }

        // Uses the same reuse-or-create pattern as the interstitial, with destroyRewardedAd as the
        // completion hook.
        rewardedAd = rewardedAd ?: run {
            val activity = currentActivity()
            AdnSdk.getRewardedAdInstance(
                activity = activity,
                listener = FullscreenAdListener(
                    placement = AdnAdPlacement.REWARDED,
                    unityCallback = unityCallback,
                    onComplete = ::destroyRewardedAd
                )
            )
        }

        rewardedAd?.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
    }

    fun isRewardedAdReady(): Boolean {
        return rewardedAd?.isReady() ?: false
    }

    fun showRewardedAd() {
        rewardedAd?.show()
    }

    private fun destroyRewardedAd() {
        rewardedAd?.let { destroyFullscreenAd(it) }
        rewardedAd = null
    }

    // endregion

    private fun destroyFullscreenAd(fullscreenAd: AdnFullscreenAd) {
        // Detaches the listener before destroying, so the discarded instance no longer refers to
        // this manager's completion hook.
        fullscreenAd.setListener(null)
        fullscreenAd.destroy()
    }

    private fun currentActivity(): Activity {
        return UnityPlayer.currentActivity
    }

    private fun logUninitializedAccessError(callingMethod: String) {
        Log.e(
            "AdnSdk",
            "[AdnUnityPlugin] ERROR: Failed to execute $callingMethod() - please ensure the Adn Unity Plugin has been initialized"
        )
    }
}
