// Stand-in for the AppLovin MAX SDK's rewarded ad (outside ad SDK): one instance per ad unit, as
// getInstance hands out; keeps the ad listener it is given, and getListener() lets a test or example
// playing the SDK raise callbacks.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAdListener listener;

    private MaxRewardedAd() {
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd();
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public MaxRewardedAdListener getListener() {
        return listener;
    }

    /**
     * Dropped here. MAX calls this listener when an ad's revenue is paid.
     */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setAdReviewListener(MaxAdReviewListener listener) {
    }
}
