// Stand-in for the AppLovin MAX SDK's revenue listener (outside ad SDK).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
