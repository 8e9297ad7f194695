package io.adn.sdk.publisher

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser

/**
 * Ad SDK (ADN SDK) module.
 */
public object AdnSdk {

    /**
     * Initializes the ADN SDK.
     * @param context Any Android [Context].
     * @param initializationCallback Callback for the initialization process
     */
    @JvmStatic
    public fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        // Every public method of this object only delegates to SdkManager, which keeps the state.
        // This object adds no checks or threading of its own.
        SdkManager.initialize(context, initializationCallback)
    }

    /**
     * Checks if the ADN SDK has been initialized
     * @return true if the SDK has been initialized, false otherwise
     */
    @JvmStatic
    public fun isInitialized(): Boolean = SdkManager.isInitialized()

    /**
     * Gets the ADN SDK version.
     * @return Version of the ADN SDK.
     */
    @JvmStatic
    public fun getVersion(): String = SdkManager.sdkVersion()

    /**
     * Sets if ads are to be muted (audio is disabled).
     * @param muted `True` means a muted ad.
     */
    @JvmStatic
    public fun setAdsMuted(muted: Boolean) {
        SdkManager.setAdsMuted(muted)
    }

    /**
     * Sets user consent to be processed by the ad SDK.
     * @param hasUserConsent User's consent to personalized advertising. True if consent is given
     */
    @JvmStatic
    public fun setHasUserConsent(hasUserConsent: Boolean) {
        SdkManager.setHasUserConsent(hasUserConsent)
    }

    /**
     * Sets Do Not Sell mandate.
     * @param doNotSell `true` when a user opts out of sale of personal data, and `false` otherwise
     */
    @JvmStatic
    public fun setDoNotSell(doNotSell: Boolean) {
        SdkManager.setDoNotSell(doNotSell)
    }

    /**
     * Sets the mediation type.
     * @param mediationType The mediation type.
     */
    @JvmStatic
    public fun setMediationType(mediationType: AdnMediationType) {
        SdkManager.setMediationType(mediationType)
    }

    /**
     * Enables or disables the SDK logging.
     * @param isVerbose If set to true, the SDK will produce logs in the logcat.
     */
    @JvmStatic
    public fun setVerbose(isVerbose: Boolean) {
        SdkManager.setIsVerbose(isVerbose)
    }

    /**
     * Enables or disables the test mode to be used.
     * @param isTesting The testing flag.
     */
    @JvmStatic
    public fun setTestMode(isTesting: Boolean) {
        SdkManager.setTestMode(isTesting)
    }

    /**
     * Gets the bid token.
     * @param adPlacement The format of the ad placement for which the token is requested.
     * @param callback The callback to be called once the result is available.
     */
    @JvmStatic
    public fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        // The token is handed to the callback rather than returned, so the result can arrive after
        // this method returns.
        SdkManager.getBidToken(adPlacement, callback)
    }

    /**
     * Sets publisher signals as a JSON string
     * @param jsonString Publisher signals as a JSON string
     */
    @JvmStatic
    public fun setPublisherSignals(jsonString: String) {
        // This overload and the Map overload below pass the signals to the same SdkManager setter
        // name, so both forms lead to one place.
        SdkManager.setPublisherSignals(jsonString)
    }

    /**
     * Sets publisher signals as a Map structure
     * @param signals Publisher signals as a Map structure
     */
    @JvmStatic
    public fun setPublisherSignals(signals: Map<String, Any>) {
        SdkManager.setPublisherSignals(signals)
    }

    /**
     * Gets an [AdnFullscreenAd] instance for an [AdnAdPlacement.INTERSTITIAL].
     *
     * @param activity the activity to perform the UI interactions.
     * @param listener the interstitial ad listener.
     * @return an [AdnFullscreenAd] instance.
     */
    @JvmStatic
    public fun getInterstitialAdInstance(
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd {
        // Interstitial and rewarded ads come from the same factory and return the same
        // AdnFullscreenAd type. Only the placement passed in tells them apart.
        return SdkManager.getFullscreenAdInstance(AdnAdPlacement.INTERSTITIAL, activity, listener)
    }

    /**
     * Gets an [AdnFullscreenAd] instance for an [AdnAdPlacement.REWARDED].
     *
     * @param activity the activity to perform the UI interactions.
     * @param listener the rewarded ad listener.
     * @return an [AdnFullscreenAd] instance.
     */
    @JvmStatic
    public fun getRewardedAdInstance(
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd {
        return SdkManager.getFullscreenAdInstance(AdnAdPlacement.REWARDED, activity, listener)
    }

    /**
     * Gets an [AdnNativeAd] instance.
     *
     * @param activity the activity to perform the UI interactions.
     * @param listener the native ad listener.
     * @return an [AdnNativeAd] instance.
     */
    @JvmStatic
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener
    ): AdnNativeAd {
        // The native ad factory takes no placement argument, unlike the fullscreen factory used
        // above.
        return SdkManager.getNativeAdInstance(activity, listener)
    }

    /**
     * Logs and creates the debug info String
     * @return The ADN SDK debug information.
     */
    @JvmStatic
    public fun logSdkDebugInfo(): String {
        // The debug info is logged and also returned, so a caller can show or forward the same
        // text.
        return SdkManager.logSdkDebugInfo()
    }

    /**
     * Sets a writable ADN SDK parameter.
     * @param key The key of the param.
     * @param value The value of the param.
     */
    @JvmStatic
    public fun setSdkParameter(key: String, value: Any) {
        // Value is typed Any, so a type mismatch for a given key cannot be caught by the compiler
        // here.
        SdkManager.setSdkParameter(key, value)
    }

    /**
     * Creates an [AdnInAppBrowser] for the given [Context].
     */
    @JvmStatic
    fun createInAppBrowser(context: Context): AdnInAppBrowser {
        // This takes any Context, while the ad factories above ask for an Activity.
        return SdkManager.createAdnInAppBrowser(context)
    }
}
