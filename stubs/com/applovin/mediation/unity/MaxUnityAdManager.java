// Stand-in for the AppLovin MAX Unity plugin's ad manager (outside ad SDK). The real one keeps the
// ad objects of each ad unit in private maps (read by reflection by the project's Unity bridge) and
// sends each MAX callback to Unity's C# side; this one keeps the same maps and records each callback
// it would send, in order, in `events`.
package com.applovin.mediation.unity;

import android.graphics.Point;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxUnityAdManager implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener {
    private final Map<String, MaxAdView> mAdViews = new HashMap<>();
    private final Map<String, String> mAdViewPositions = new HashMap<>();
    private final Map<String, Point> mAdViewOffsets = new HashMap<>();
    private final Map<String, MaxInterstitialAd> mInterstitials = new HashMap<>();
    private final Map<String, MaxRewardedAd> mRewardedAds = new HashMap<>();

    public final List<String> events = new ArrayList<>();

    private void send(String event, String adUnitId) {
        events.add(event + " " + adUnitId);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        send("OnAdLoadedEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        send("OnAdLoadFailedEvent", adUnitId);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        send("OnAdDisplayedEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        send("OnAdDisplayFailedEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        send("OnAdHiddenEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        send("OnAdClickedEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        send("OnAdExpandedEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        send("OnAdCollapsedEvent", ad.getAdUnitId());
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        send("OnRewardedAdReceivedRewardEvent", ad.getAdUnitId());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        send("OnAdRevenuePaidEvent", ad.getAdUnitId());
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        send("OnAdReviewCreativeIdGeneratedEvent", ad.getAdUnitId());
    }
}
