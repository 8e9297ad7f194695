// Stand-in for the AppLovin MAX SDK's ad review listener (outside ad SDK).
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
