// Stand-in for the AppLovin MAX SDK's banner and MREC listener (outside ad SDK).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
