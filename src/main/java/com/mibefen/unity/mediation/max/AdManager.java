/*
 * Holds the field names used to find the MAX Unity ad manager, its SDK and its banner,
 * interstitial and rewarded maps by reflection. It also keeps weak references to the manager and
 * SDK, which initResources is expected to fill. The constructor stores the names and then calls
 * initResources.
 */
package com.mibefen.unity.mediation.max;

import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public abstract class AdManager {

    public final String applovinAdManagerName;
    public final String applovinSdkName;
    public final String bannerViewsName;
    public final String bannerPositionName;
    public final String bannerOffsetName;
    public final String interstitialsName;
    public final String rewardedName;

    /**
     * Null until initResources sets them; because they are weak, the getters can also return null
     * later.
     */
    protected WeakReference<MaxUnityAdManager> maxUnityAdManager = null;
    protected WeakReference<AppLovinSdk> sdk = null;


    public abstract void initResources();

    public AdManager(String applovinAdManagerName,
                     String applovinSdkName,
                     String bannerViewsName,
                     String bannerPositionName,
                     String bannerOffsetName,
                     String interstitialsName,
                     String rewardedName) {
        this.applovinAdManagerName = applovinAdManagerName;
        this.applovinSdkName = applovinSdkName;
        this.bannerViewsName = bannerViewsName;
        this.bannerPositionName = bannerPositionName;
        this.bannerOffsetName = bannerOffsetName;
        this.interstitialsName = interstitialsName;
        this.rewardedName = rewardedName;
        // Called last so the names above are set when initResources reads them; subclass field
        // initializers have not run yet at this point.
        initResources();
    }


    public AppLovinSdk getAppLovinSdk() {
        return sdk != null ? sdk.get() : null;
    }

    public MaxUnityAdManager getMaxUnityAdManager() {
        return maxUnityAdManager != null ? maxUnityAdManager.get() : null;
    }
}
