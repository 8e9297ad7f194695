/*
 * Connects MibeFen to the interstitial, rewarded, banner and MREC ads that the MAX Unity ad
 * manager keeps in maps keyed by ad unit identifier. Each public watch method first checks that
 * MAX mediation is integrated. It then reads the map for its format through reflection, using
 * field names from the current AdManager. When no ad is stored for the unit yet, it creates one,
 * sets the ad manager as revenue and review listener, installs the listener MibeFen returns, and
 * stores the ad in the map. Banner and MREC calls go through watchAdView, which also records a
 * position and offset, while unwatch only detaches MibeFen.
 */
package com.mibefen.unity.mediation.max;

import android.graphics.Point;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Registers MAX Unity ads with MibeFen by reusing the ad objects stored in the MAX Unity ad
 * manager's own maps, so both sides track the same instance per ad unit.
 */
public class AHMaxUnityPlugin {

    private String camelToSnakeCase(String string) {
        // Null or empty input is returned as is, so the positions map receives exactly what the
        // caller passed.
        if (TextUtils.isEmpty(string)) return string;

        // Inserts an underscore between a lowercase letter and the following run of capitals, then
        // lowercases all; "topCenter" becomes "top_center", and "TopLeft" becomes "top_left".
        return string.replaceAll("([a-z])([A-Z]+)", "$1_$2").toLowerCase();
    }

    // Creates the ad view and registers it in the MAX Unity ad manager's internal maps (read via reflection).
    private void watchAdView(final String adUnitIdentifier, final MaxAdFormat adFormat, final String adViewPosition, final Point point) {
        try {
            // The field name comes from the AdManager subclass, so this lookup follows whichever
            // names that subclass was built with.
            final Map adViews = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().bannerViewsName, Map.class);
            // Each missing map ends the call before any view exists, so a banner is never stored
            // with only some of its entries; codes 1004 to 1006 show which map was missing.
            if (adViews == null) {
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.e("[1004] Couldn't Watch MAX Banner: " + adUnitIdentifier);
                return;
            }

            final Map adViewPositions = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().bannerPositionName, Map.class);
            if (adViewPositions == null) {
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.e("[1005] Couldn't Watch MAX Banner: " + adUnitIdentifier);
                return;
            }

            final Map adViewOffsets = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().bannerOffsetName, Map.class);
            if (adViewOffsets == null) {
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.e("[1006] Couldn't Watch MAX Banner: " + adUnitIdentifier);
                return;
            }

            // An ad unit that already has a view is left untouched: no new listener, position or
            // offset is written, so repeated watch calls for one unit change nothing.
            MaxAdView maxAdView = (MaxAdView) adViews.get(adUnitIdentifier);
            if (maxAdView == null) {
                // The format comes from the caller, which passes BANNER, LEADER or MREC. The view
                // is bound to the current Unity activity and to the SDK held by the ad manager.
                maxAdView = new MaxAdView(adUnitIdentifier, adFormat, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                maxAdView.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                maxAdView.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());

                maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

                // Position and offset are written before the view itself, keyed by the same
                // identifier; for example, "bottomCenter" is stored as "bottom_center".
                adViewPositions.put(adUnitIdentifier, camelToSnakeCase(adViewPosition));
                adViewOffsets.put(adUnitIdentifier, point);

                // The listener handed back by MibeFen, not the ad manager, becomes the view's
                // listener; the ad manager is passed in so events can still reach it.
                maxAdView.setListener(MibeFen.addBannerView(AdSdk.MAX, maxAdView, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));
                // The view enters the map only after its listener is set, so any later lookup of
                // this unit finds it already wired to MibeFen.
                adViews.put(adUnitIdentifier, maxAdView);
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is watching MAX Banner: " + adUnitIdentifier);
            }
        } catch (Exception e) {
            // Any exception from the lookups, the cast or the view setup ends here. The caller
            // gets no signal, and outside debug mode nothing is logged.
            if (AHUnityMediators.isPublisherRunOnDebug)
                Logger.INSTANCE.e("[1007] Couldn't Watch MAX Banner: " + adUnitIdentifier);
        }
    }

    /**
     * Only detaches MibeFen from an ad found in the ad manager's map; the ad stays in the map. A
     * missing map returns early without logging, and the log line appears even when no ad was
     * found.
     */
    public void unwatch(AdFormat adFormat, String adUnitIdentifier) {
        // Returns silently when MAX mediation is not integrated.
        if (!AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        // Unlike the watch methods, unwatch has no try block, so an exception from a lookup or
        // cast reaches the caller; any format without a case here does nothing.
        switch (adFormat) {
            case INTERSTITIAL:
                Map mInterstitials = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().interstitialsName, Map.class);
                if (mInterstitials == null)
                    return;

                // The map value is cast to the interstitial type before the null check, so only a
                // present ad of that type is removed.
                MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) mInterstitials.get(adUnitIdentifier);
                if (maxInterstitialAd != null)
                    MibeFen.removeInterstitial(maxInterstitialAd);

                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is stop watching MAX Interstitial Ad: " + adUnitIdentifier);
                break;
            case REWARDED:
                Map mRewardedAds = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().rewardedName, Map.class);
                if (mRewardedAds == null)
                    return;

                MaxRewardedAd maxRewardedAd = (MaxRewardedAd) mRewardedAds.get(adUnitIdentifier);
                if (maxRewardedAd != null)
                    MibeFen.removeRewardedAd(maxRewardedAd);

                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is stop watching MAX Rewarded Ad: " + adUnitIdentifier);
                break;
            case BANNER:
                Map mAdViews = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().bannerViewsName, Map.class);
                if (mAdViews == null)
                    return;

                MaxAdView maxAdView = (MaxAdView) mAdViews.get(adUnitIdentifier);
                // Only the view is detached; its position and offset entries stay in their maps,
                // along with the view itself.
                if (maxAdView != null)
                    MibeFen.removeBannerView(maxAdView);
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is stop watching MAX Banner Ad: " + adUnitIdentifier);
                break;
        }
    }

    /**
     * Places a banner by named position with a fixed offset of (0,0); tablets get the LEADER
     * format and all other devices get BANNER.
     */
    public void watchBanner(final String adUnitIdentifier, final String adViewPosition) {
        // The activity is needed both for the tablet check and for building the view, so the
        // method returns before either when there is none.
        if (UnityPlayer.currentActivity == null
                || !AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        final MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        watchAdView(adUnitIdentifier, adFormat, adViewPosition, new Point(0, 0));
    }

    public void watchInterstitial(final String adUnitIdentifier) {
        if (!AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        try {
            // Same reflective lookup as for banners, but against the interstitial map name; a
            // missing map logs code 1000.
            Map mInterstitials = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().interstitialsName, Map.class);
            if (mInterstitials == null) {
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.e("[1000] Couldn't Watch MAX Interstitial: " + adUnitIdentifier);
                return;
            }

            // An interstitial already stored for the unit is kept as is, so calling this twice
            // registers the ad with MibeFen only once.
            MaxInterstitialAd interstitial = (MaxInterstitialAd) mInterstitials.get(adUnitIdentifier);
            if (interstitial == null) {
                interstitial = new MaxInterstitialAd(adUnitIdentifier, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                interstitial.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                interstitial.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());

                // As with banners, the listener returned by MibeFen, not the ad manager, is
                // installed, and the ad manager is handed to MibeFen alongside the ad.
                interstitial.setListener(MibeFen.addInterstitial(AdSdk.MAX, interstitial, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));
                // Stored under the key it was looked up by, so the next call for this unit finds
                // it and returns without change.
                mInterstitials.put(adUnitIdentifier, interstitial);
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is watching MAX Interstitial: " + adUnitIdentifier);
            }
        } catch (Exception e) {
            if (AHUnityMediators.isPublisherRunOnDebug)
                Logger.INSTANCE.e("[1001] Couldn't Watch MAX Interstitial: " + adUnitIdentifier);
        }
    }

    /**
     * MREC uses the same format on every device, and this overload does not check for a current
     * activity before the view is built.
     */
    public void watchMRec(final String adUnitIdentifier, final String adViewPosition) {
        if (!AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        watchAdView(adUnitIdentifier, MaxAdFormat.MREC, adViewPosition, new Point(0, 0));
    }

    public void watchRewarded(final String adUnitIdentifier) {
        if (!AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        try {
            Map mRewardedAds = ReflectionUtils.getObjectUsingParameterName(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHMaxUnityHelper.getInstance().getAdManager().rewardedName, Map.class);
            if (mRewardedAds == null) {
                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.e("[1002] Couldn't Watch MAX RewardedAd: " + adUnitIdentifier);
                return;
            }
            MaxRewardedAd rewardedAd = (MaxRewardedAd) mRewardedAds.get(adUnitIdentifier);
            if (rewardedAd == null) {
                // Rewarded ads come from MaxRewardedAd.getInstance rather than a constructor,
                // which is the one difference from the interstitial path.
                rewardedAd = MaxRewardedAd.getInstance(adUnitIdentifier, AHMaxUnityHelper.getInstance().getAdManager().getAppLovinSdk(), UnityPlayer.currentActivity);
                rewardedAd.setRevenueListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());
                rewardedAd.setAdReviewListener(AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager());

                rewardedAd.setListener(MibeFen.addRewardedAd(AdSdk.MAX, rewardedAd, AHMaxUnityHelper.getInstance().getAdManager().getMaxUnityAdManager(), AHUnityMediators.ahAnalyze));

                // Written to the map only after the listeners are in place, as in the other watch
                // paths.
                mRewardedAds.put(adUnitIdentifier, rewardedAd);

                if (AHUnityMediators.isPublisherRunOnDebug)
                    Logger.INSTANCE.i("MibeFen is watching MAX Rewarded Ad: " + adUnitIdentifier);
            }
        } catch (Exception e) {
            if (AHUnityMediators.isPublisherRunOnDebug)
                Logger.INSTANCE.e("[1003] Couldn't Watch MAX RewardedAd: " + adUnitIdentifier);
        }
    }

    /**
     * Places a banner by offset rather than by named position, choosing LEADER or BANNER the same
     * way as the position-based overload.
     */
    public void watchBanner(final String adUnitIdentifier, final float horizontalOffset, final float verticalOffset) {
        if (UnityPlayer.currentActivity == null
                || !AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        final MaxAdFormat adFormat = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? MaxAdFormat.LEADER : MaxAdFormat.BANNER;
        // The float is truncated to int before conversion, so 10.9 dp is treated as 10 dp; the
        // results are pixels.
        final int horizontalOffsetPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) horizontalOffset);
        final int verticalOffsetPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) verticalOffset);
        // Offset placement always passes "top_left", which has no capitals and so leaves
        // camelToSnakeCase unchanged; the pixel offsets become the stored Point.
        watchAdView(adUnitIdentifier, adFormat, "top_left", new Point(horizontalOffsetPx, verticalOffsetPx));
    }

    /**
     * Same offset handling as the offset-based banner, including the cut to whole dp, but with the
     * MREC format on all devices.
     */
    public void watchMRec(final String adUnitIdentifier, final float horizontalOffset, final float verticalOffset) {
        if (UnityPlayer.currentActivity == null
                || !AHMaxUnityHelper.getInstance().isMaxMediationIntegrated())
            return;

        final int horizontalOffsetPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) horizontalOffset);
        final int verticalOffsetPx = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, (int) verticalOffset);
        watchAdView(adUnitIdentifier, MaxAdFormat.MREC, "top_left", new Point(horizontalOffsetPx, verticalOffsetPx));
    }
}
