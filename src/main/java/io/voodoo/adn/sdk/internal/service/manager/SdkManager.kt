package io.voodoo.adn.sdk.internal.service.manager

import android.app.Activity
import android.content.Context
import io.adn.sdk.publisher.AdnAdPlacement
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.ad.FullscreenAdHandler
import io.voodoo.adn.sdk.internal.service.controller.BidTokenController
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

/**
 * Public entry point; every method delegates to the shared initializer or the local data service,
 * both resolved once when this object is first used.
 */
object SdkManager {

    private const val TAG = "AdnSdkManager"

    private val sdkInitializer: SdkInitializer = sdkInitializerInstance()
    private val localDataService: LocalDataServiceImpl = localDataInstance()


    /**
     * SDK initialization code
     *
     * @param context Activity context
     * @param mediationType Type of mediation provider i.e on which all the ads will be loaded for particular
     *                      build of app that is using SDK
     * @param initializationCallback Receives the resulting initialization status
     */
    fun initialize(
        context: Context,
        mediationType: AdnMediationType,
        initializationCallback: AdnInitializationCallback
    ) {
        sdkInitializer.initialize(
            context,
            mediationType,
            initializationCallback
        )
    }

    /**
     * Returns status whether SDK initialization was successful
     *
     * @return true if [SdkInitializer.initialize] completed and was successful
     */
    fun isInitialized() = sdkInitializer.isInitialized()


    /**
     * Get status whether the SDK initialization is complete or not
     *
     * @param listener
     */
    fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
        sdkInitializer.subscribeOnSdkInitialized(listener)
    }

    /**
     * Get bid token string for bid ad requests
     *
     * @param adPlacement Name of placement for which bid ad request will be made
     * @param callback Callback that has two function -onSuccess that returns bid token string and onFailure that returns error message in string format
     */
    fun getBidToken(
        adPlacement: AdnAdPlacement,
        callback: AdnBidTokenCallback
    ) {
        // A new controller is created for each request, so each callback is bound to its own
        // request.
        BidTokenController(callback).execute(adPlacement)
    }

    /**
     * This function can be used to replace all Ad Network bidding's extra params or add new one if params are yet not added
     *
     * @param jsonString Json string object for bidding extra params
     */
    fun setBidTokenExtraParams(jsonString: String) {
        // The full JSON is written to the debug log, so whatever the params contain appears there.
        AdnLogger.d(TAG, "setBidTokenExtraParams : $jsonString")
        localDataService.updateBidTokenExtraParams(jsonString)
    }

    /**
     * This function can be used to read all Ad Network bidding's extra params
     *
     * @return Json string object of bidding extra params
     */
    fun logBidTokenExtraParams(): String {
        val params = localDataService.bidTokenExtraParams
        AdnLogger.d(TAG, "BidTokenExtraParams : $params")
        return params
    }

    fun getFullscreenAdInstance(
        activity: Activity,
        adPlacement: AdnAdPlacement,
        listener: AdnFullscreenAdListener?
    ): AdnFullscreenAd {
        // Each call builds a new handler bound to this activity and placement; instances are not
        // reused.
        return FullscreenAdHandler(activity, adPlacement).apply {
            setListener(listener)
        }
    }

    /**
     * Verbosity is held by the logger, so toggling it affects all SDK logging at once.
     */
    fun isVerbose(): Boolean {
        return AdnLogger.isVerbose
    }

    fun setIsVerbose(isVerbose: Boolean) {
        AdnLogger.isVerbose = isVerbose
    }

    /**
     * Enables or disables test mode
     *
     * @param testing
     */
    fun setTestMode(testing: Boolean) {
        localDataService.updateIsTestMode(testing)
    }

    /**
     * AdNetwork SDK internal ads enforcement (test mode) through the SDK will be on if set true.
     * This value can be changed when switching between production and development modes
     *
     * @param adsEnforcement
     */
    fun setAdsEnforcement(adsEnforcement: Boolean) {
        localDataService.updateAdsEnforcement(adsEnforcement)
    }

    /**
     * This setting enables/disables the user's consent.
     *
     * @param hasUserConsent
     */
    fun setHasUserConsent(hasUserConsent: Boolean) {
        localDataService.updateHasUserConsent(hasUserConsent)
    }

    /**
     * This setting enables/disables the COPPA setting in the apps default settings.
     *
     * @param ageRestrictedUser
     */
    fun setIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
        localDataService.updateIsAgeRestrictedUser(ageRestrictedUser)
    }

    /**
     * Overwrites the mediation type that initialize saved, without initializing again.
     */
    fun setMediationType(mediationType: AdnMediationType) {
        localDataService.saveMediationType(mediationType)
    }

    /**
     * Hardcoded; it must be updated by hand for each release.
     */
    fun sdkVersion(): String {
        return "2.6.6"
    }
}
