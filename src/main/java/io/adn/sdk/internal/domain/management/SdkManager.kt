package io.adn.sdk.internal.domain.management

import android.app.Activity
import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.domain.handler.BidTokenHandler
import io.adn.sdk.internal.domain.handler.NoOpAdHandler
import io.adn.sdk.internal.domain.repository.ExternalDataSource
import io.adn.sdk.internal.ui.common.webview.AdnInAppBrowserImpl
import io.adn.sdk.internal.ui.common.webview.AdnWebViewFactory
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser

object SdkManager {
    /**
     * Resolved once when this object is first touched, so every setter here writes to that same
     * data source, whether or not initialization has run yet.
     */
    private val externalData: ExternalDataSource = externalData()
    private const val TAG = "AdnSdkManager"

    /**
     * Initializes the SDK and reports the resulting status to [initializationCallback].
     *
     * @param [context]
     * @see [isInitialized]
     * */
    fun initialize(
        context: Context,
        initializationCallback: AdnInitializationCallback,
    ) {
        // Repeated calls do not re-initialize; the callback receives the status from the first
        // run, or INITIALIZING if that run is still in progress.
        SdkInitializer.initialize(context, initializationCallback)
    }

    /**
     * Informs if the sdk was initialized successfully.
     *
     * @see initialize
     * */
    fun isInitialized(): Boolean {
        return SdkInitializer.isInitialized()
    }

    /**
     * Requests a bid token for the given placement.
     *
     * @param [placement] the type of ad placement
     * */
    fun getBidToken(
        placement: AdnAdPlacement,
        callback: AdnBidTokenCallback,
    ) {
        // A new handler is created and invoked for every request; nothing checks here whether the
        // SDK is initialized.
        BidTokenHandler(placement, callback)()
    }

    /**
     * Update publisher signals data for the request to the bid server.
     *
     * @param [jsonString] JSON formatted string signals data to be appended.
     */
    fun setPublisherSignals(jsonString: String) {
        externalData.publisherSignalsJson = jsonString
    }

    /**
     * Update publisher signals data for the request to the bid server.
     *
     * @param [params] signals data to append
     */
    fun setPublisherSignals(params: Map<String, Any>) {
        externalData.setPublisherSignals(params)
    }

    /**
     * Logs and returns the current external data.
     */
    fun logSdkDebugInfo(): String {
        // The same string is logged and returned, so callers get exactly what appears in the debug
        // log.
        val debugInfo = externalData.logExternalData().orEmpty()
        Logger.d(TAG, "debugInfo : $debugInfo")
        return debugInfo
    }

    /**
     * Gets a fullscreen advertisement instance for the given placement on [Activity].
     * A no-op instance is returned when the SDK is not initialized.
     * @param [adPlacement] to set associated type from
     * @param [listener] to attach callbacks on advertisement events
     */
    fun getFullscreenAdInstance(
        adPlacement: AdnAdPlacement,
        activity: Activity,
        listener: AdnFullscreenAdListener,
    ): AdnFullscreenAd {
        // Checked once per call; an instance made before initialization succeeds stays a no-op
        // even after it later succeeds.
        val instance =
            if (isInitialized()) {
                sdkComponents()
                    .createFullscreenAd(activity, adPlacement)
            } else {
                NoOpAdHandler()
            }
        // The listener is attached to the no-op instance too, so callers can treat both cases
        // alike.
        return instance.apply {
            setListener(listener)
        }
    }

    /**
     * Gets a native advertisement instance and attaches the listener on advertisement events.
     * A no-op instance is returned when the SDK is not initialized.
     *
     * @param [activity]
     * @param [listener]
     */
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
    ): AdnNativeAd {
        val instance =
            if (isInitialized()) {
                sdkComponents().createNativeAd(activity)
            } else {
                NoOpAdHandler()
            }
        return instance.apply {
            setListener(listener)
        }
    }

    /**
     * Set verbose mode enabling or disabling printing of internal SDK logs.
     * @param [isVerbose]
     */
    fun setIsVerbose(isVerbose: Boolean) {
        Logger.setVerbose(isVerbose)
    }

    /**
     * Set test mode enabled.
     * @param [testing]
     */
    fun setTestMode(testing: Boolean) {
        externalData.isTestMode = testing
    }

    /**
     * Set advertisements muted.
     * @param [muted], true - ads are muted/silent.
     */
    fun setAdsMuted(muted: Boolean) {
        externalData.isAdsMuted = muted
    }

    /**
     * Set as true, if user has given his consent to receive personalized advertisements,
     * or set as false, if he has not.
     */
    fun setHasUserConsent(hasUserConsent: Boolean) {
        externalData.privacyInfo.hasUserConsent = hasUserConsent
    }

    /**
     * Set as true, if it is true, that "the sale of the personal information" is disabled, or set as false, if it is not.
     *
     * @param doNotSell
     */
    fun setDoNotSell(doNotSell: Boolean) {
        externalData.privacyInfo.doNotSell = doNotSell
    }

    /**
     * Set the mediation type to one of publishers.
     * @param [mediationType] the type of mediation.
     */
    fun setMediationType(mediationType: AdnMediationType) {
        externalData.mediationType = mediationType
    }

    /**
     * Keys and values go through unchecked; what a key means is decided by the data source, as
     * with the self attribution flag read during initialization.
     */
    fun setSdkParameter(
        key: String,
        value: Any,
    ) {
        externalData.setSdkParameter(key, value)
    }

    /**
     * Creates an instance of AdnInAppBrowser that allows the user to open a link.
     *
     * @param context The Android context, such as the current activity, used for the in-app browser.
     *
     * @return An AdnInAppBrowser object representing the in-app browser.
     */
    fun createAdnInAppBrowser(context: Context): AdnInAppBrowser {
        // A new web view factory and browser are built on each call, so no browser state is shared
        // between instances.
        return AdnInAppBrowserImpl(AdnWebViewFactory(), context)
    }

    /**
     * Returns the version of the SDK.
     *
     * @return The SDK version as a String.
     */
    fun sdkVersion(): String = "4.20.0"
}
