// Stand-in for the AppLovin MAX SDK's interstitial ad (outside ad SDK): keeps the ad listener it is
// given; a test or example playing the SDK raises callbacks through getListener().
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public MaxAdListener getListener() {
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
