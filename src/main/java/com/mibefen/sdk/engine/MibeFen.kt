/*
 * Turns the publisher's MAX ad listeners into wrappers that also keep the integration dashboard's
 * statuses. Each add call goes through watch(), which puts the ad object into a shared concurrent
 * set and records the format's init status and mediation name. It then returns a delegating
 * listener whose only override is onAdDisplayed. That override checks the set before writing the
 * impression status and, for interstitial and rewarded ads, the time-limit status. Remove calls
 * only take the ad out of the set, which turns the returned wrapper's recording off but leaves its
 * forwarding in place.
 */
package com.mibefen.sdk.engine

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap
import p.haeg.ad.AdSdkNameMapper
import p.haeg.ad.AdStatus
import p.haeg.ad.DashboardData
import p.haeg.ad.SdkSettings

/**
 * Watches mediation ads. Each add records the ad under its format and mediation and returns the
 * listener to set on the ad: it passes every callback on to the publisher's listener and records
 * the statuses that the integration dashboard shows. After a remove the listener only passes
 * callbacks on.
 *
 * `analyze` asks for the verification engine's analysis, which is not part of this build.
 */
object MibeFen {

    /**
     * The set is backed by a ConcurrentHashMap, so adds, removes and membership checks need no
     * extra locking. An ad is matched by its own equals, so the same ad object must be passed to
     * add and remove.
     */
    private val watchedAds: MutableSet<Any> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun addBannerView(adSdk: AdSdk, adView: MaxAdView, listener: MaxAdViewAdListener, analyze: Boolean): MaxAdViewAdListener {
        val watch = watch(adSdk, adView, AdFormat.BANNER)
        // Kotlin class delegation: every MaxAdViewAdListener callback that is not overridden below
        // goes straight to listener.
        return object : MaxAdViewAdListener by listener {
            override fun onAdDisplayed(ad: MaxAd) {
                // The status is recorded before the publisher's callback runs, so it is kept even
                // if that callback throws.
                watch.displayed()
                listener.onAdDisplayed(ad)
            }
        }
    }

    @JvmStatic
    fun addInterstitial(adSdk: AdSdk, interstitial: MaxInterstitialAd, listener: MaxAdListener, analyze: Boolean): MaxAdListener {
        val watch = watch(adSdk, interstitial, AdFormat.INTERSTITIAL)
        // Same pattern as the banner wrapper: all callbacks are forwarded, and only onAdDisplayed
        // records before forwarding.
        return object : MaxAdListener by listener {
            override fun onAdDisplayed(ad: MaxAd) {
                watch.displayed()
                listener.onAdDisplayed(ad)
            }
        }
    }

    @JvmStatic
    fun addRewardedAd(adSdk: AdSdk, rewardedAd: MaxRewardedAd, listener: MaxRewardedAdListener, analyze: Boolean): MaxRewardedAdListener {
        val watch = watch(adSdk, rewardedAd, AdFormat.REWARDED)
        // Rewarded callbacks such as the reward itself pass through untouched; only the display is
        // recorded.
        return object : MaxRewardedAdListener by listener {
            override fun onAdDisplayed(ad: MaxAd) {
                watch.displayed()
                listener.onAdDisplayed(ad)
            }
        }
    }

    @JvmStatic
    fun removeBannerView(adView: MaxAdView) {
        // The listener returned by addBannerView stays set on the view and keeps forwarding, but
        // its displayed() now returns early.
        watchedAds.remove(adView)
    }

    @JvmStatic
    fun removeInterstitial(interstitial: MaxInterstitialAd) {
        watchedAds.remove(interstitial)
    }

    @JvmStatic
    fun removeRewardedAd(rewardedAd: MaxRewardedAd) {
        watchedAds.remove(rewardedAd)
    }

    /**
     * Shared by all three add methods. Adding a second ad of the same format sets INITIALIZED
     * again, and the name set ignores a duplicate mediation name. computeIfAbsent creates each
     * format's name set only once, even under concurrent adds.
     */
    private fun watch(adSdk: AdSdk, ad: Any, format: AdFormat): Watch {
        watchedAds.add(ad)
        DashboardData.initStatuses[format] = AdStatus.INITIALIZED
        DashboardData.mediationNames.computeIfAbsent(format) { ConcurrentHashMap.newKeySet() }
            .add(AdSdkNameMapper.toName(adSdk))
        return Watch(ad, format)
    }

    private class Watch(private val ad: Any, private val format: AdFormat) {
        fun displayed() {
            // An ad that was removed after its listener was handed out records nothing from here
            // on.
            if (ad !in watchedAds) return
            DashboardData.impressionStatuses[format] = AdStatus.IMPRESSION_RECEIVED
            val limits = SdkSettings.timeLimits
            // Only interstitial and rewarded get a time-limit status. For example, an interstitial
            // whose interstitialEnabled is false records TIME_LIMIT_DISABLED, while a banner stops
            // after its impression status.
            val limitEnabled = when (format) {
                AdFormat.INTERSTITIAL -> limits.interstitialEnabled
                AdFormat.REWARDED -> limits.rewardedEnabled
                else -> return
            }
            DashboardData.timeLimitStatuses[format] =
                if (limitEnabled) AdStatus.TIME_LIMIT_APPLIED else AdStatus.TIME_LIMIT_DISABLED
        }
    }
}
