// Stand-in for the AppLovin MAX SDK's banner / MREC ad view (outside ad SDK): keeps its format and
// its ad listener; getListener() lets a test or example playing the SDK raise callbacks.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView {
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Activity activity) {
        this.adFormat = adFormat;
    }

    public MaxAdFormat getAdFormat() {
        return adFormat;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public MaxAdViewAdListener getListener() {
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
