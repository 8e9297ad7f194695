/*
 * Tracks lifetime-value data for one ad. When LTV is enabled, create builds an LtvAd tied to the
 * session, and the event-bus handlers fill in timestamps, identifiers and revenue as they arrive,
 * saving the record on the IO dispatcher after each change. A record is saved only after
 * onParamsReady has set a non-empty impression id, so earlier events only change the in-memory
 * object until then. Close and block events save the record and call finish once the save job
 * completes. Native ads can register a separate ON_PARAMS_READY listener, which is kept so it can
 * be unregistered later.
 */
package com.mibefen.sdk.engine.features.ltv

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import p.haeg.ad.AdapterRegistry
import p.haeg.ad.AppScopes
import sdk.core.ad.BaseFlow
import p.haeg.ad.EventBus
import sdk.core.ad.EventFlow
import sdk.core.ad.EventRegistration
import p.haeg.ad.EventType
import sdk.core.ad.GlobalParamsConfig
import sdk.core.ad.LtvRecordStore
import sdk.core.ad.Params
import p.haeg.ad.SdkConfig

class LtvAdFlow : BaseFlow(), EventFlow {
    /**
     * This stays null when LTV is disabled, because create never builds it, and every handler then
     * does nothing.
     */
    private var ltvAd: LtvAd? = null

    override lateinit var eventsData: List<EventRegistration<*>>

    fun onAdClosed(ad: Any?) {
        ltvAd?.ad_close_ts = System.currentTimeMillis()
        // finish() runs once the save job completes, even if that job was cancelled or failed.
        updateRecordInDB { finish() }
    }

    fun onAdDisplayed(ad: Any?) {
        ltvAd?.ad_display_ts = System.currentTimeMillis()

        updateRecordInDB()
    }

    private fun updateRecordInDB(dbUpdateCallback: () -> Unit) {
        // Without an impression id nothing is saved and the callback is never invoked.
        if (ltvAd?.imp_id?.isNotEmpty() == true) {
            AppScopes.instance.scope.launch(Dispatchers.IO) {
                // The coroutine reads ltvAd when it runs, so it saves the field values as they are
                // at that moment.
                ltvAd?.let {
                    LtvRecordStore.instance.save(it)
                }
            }.invokeOnCompletion {
                dbUpdateCallback()
            }
        }
    }

    override fun create(onDoneCallback: () -> Unit): BaseFlow? {
        // Returns null instead of a flow when LTV is disabled.
        return if (SdkConfig.instance.settings().isLtvEnabled) {
            ltvAd = LtvAd(GlobalParamsConfig.sessionUuid.toString())
            super.create(onDoneCallback)
        } else null
    }

    override fun fillEventsData() {
        eventsData = mutableListOf<EventRegistration<*>>().apply {
            add(EventRegistration(EventType.ON_AD_LOADED, ::onAdLoaded))
            add(EventRegistration(EventType.ON_AD_DISPLAYED, ::onAdDisplayed))
            add(EventRegistration(EventType.ON_AD_CLOSED, ::onAdClosed))
            add(EventRegistration(EventType.ON_PARAMS_READY, ::onParamsReady))
            add(EventRegistration(EventType.ON_AD_BLOCKED, ::onAdBlocked))
            add(EventRegistration(EventType.ON_REVENUE_EXTRACTED, ::onRevenueExtracted))
        }
    }

    @Synchronized
    fun onAdBlocked(reasons: Array<out AdBlockReason>?) {
        if (reasons != null) {
            // Only reason ids are stored, and the set drops duplicates: two reasons with id 3
            // become {3}.
            ltvAd?.blocked_triggers = reasons.map { it.id }.toHashSet()

            // A block counts as a close, so it records the close time and finishes the flow after
            // saving.
            ltvAd?.ad_close_ts = System.currentTimeMillis()

            updateRecordInDB { finish() }
        }
    }

    fun onAdLoaded(ad: Any?) {
        ltvAd?.ad_loaded_ts = System.currentTimeMillis()
        updateRecordInDB()
    }

    fun onParamsReady(params: Params?) {
        if (params != null) {
            ltvAd?.apply {
                imp_id = params.impressionUuid.toString()
                creative_id = params.creativeId
                padf = params.adFormat.id
                mediation = params.mediationSdk.id.toInt()
                mediation_ver = AdapterRegistry.getInstance().getAdapterVersion(params.mediationSdk)
                ad_network = params.adNetworkSdk.id.toInt()
                ad_network_ver = AdapterRegistry.getInstance().getAdapterVersion(params.adNetworkSdk)
                params.revenueData?.let {
                    revenue = it.optDouble("revenue", 0.0)
                }
            }
            // Banners and native ads take their display time from their load time, or from 0 if no
            // load time was recorded.
            val isBanner = ltvAd?.padf == AdFormat.BANNER.id
            val isNative = ltvAd?.padf == AdFormat.NATIVE.id
            if (isBanner || isNative) {
                ltvAd?.ad_display_ts = ltvAd?.ad_loaded_ts ?: 0L
            }
            updateRecordInDB()
        }
    }

    fun onRevenueExtracted(revenueData: JSONObject?) {
        if (ltvAd != null && revenueData != null) {
            // If the "revenue" key is missing, revenue is set to 0.0.
            ltvAd?.revenue = revenueData.optDouble("revenue", 0.0)
            updateRecordInDB()
        }
    }

    /**
     * Register for ON_PARAMS_READY event specifically for Native Ads LTV tracking
     * Only active when LTV is enabled in settings
     */
    fun registerParamsForNativeAds(eventBus: EventBus) {
        if (!SdkConfig.instance.settings().isLtvEnabled) {
            return
        }
        val registration = EventRegistration<Params>(EventType.ON_PARAMS_READY, ::onParamsReady)
        // Keeping this registration lets unregisterParamsForNativeAds remove the same instance
        // later.
        nativeAdParamsEvent = registration
        eventBus.register(registration)
    }

    private var nativeAdParamsEvent: EventRegistration<Params>? = null

    override fun releaseResources() {
        // A banner whose close time is still -1 is closed here, so its close time is saved and the
        // flow finishes.
        if (ltvAd?.padf == AdFormat.BANNER.id && ltvAd?.ad_close_ts == -1L) {
            onAdClosed(null)
        }
    }

    /**
     * Unregister Native Ads ON_PARAMS_READY listener
     */
    fun unregisterParamsForNativeAds(eventBus: EventBus) {
        // When LTV is disabled nothing was registered, so there is nothing to remove.
        if (!SdkConfig.instance.settings().isLtvEnabled) {
            return
        }
        nativeAdParamsEvent?.let {
            eventBus.unregister(it)
            nativeAdParamsEvent = null
        }
    }

    /**
     * Saves without a completion callback, unlike the overload that takes one.
     */
    private fun updateRecordInDB() {
        if (ltvAd?.imp_id?.isNotEmpty() == true) {
            AppScopes.instance.scope.launch(Dispatchers.IO) {
                ltvAd?.let {
                    LtvRecordStore.instance.save(it)
                }
            }
        }
    }
}
