/*
 * Supplies one fixed set of field names and resolves the MAX Unity ad manager and SDK from
 * MaxUnityPlugin through ReflectionUtils. It keeps each of them only when the lookup finds it.
 */
package com.mibefen.unity.mediation.max;

import com.mibefen.unity.mediation.AHUnityMediators;
import com.mibefen.unity.mediation.utils.Logger;
import com.mibefen.unity.mediation.utils.ReflectionUtils;
import com.applovin.mediation.unity.MaxUnityAdManager;
import com.applovin.mediation.unity.MaxUnityPlugin;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

public class OldApplovinVersionsAdManager extends AdManager {
    public OldApplovinVersionsAdManager() {
        super(
                "sAdManager",
                "sSdk",
                "mAdViews",
                "mAdViewPositions",
                "mAdViewOffsets",
                "mInterstitials",
                "mRewardedAds"
        );
    }

    @Override
    public void initResources() {
        // Any exception is discarded without logging and leaves whatever reference was already
        // set.
        try {
            MaxUnityAdManager adManager = ReflectionUtils.getStaticObject(
                    MaxUnityPlugin.class,
                    MaxUnityAdManager.class,
                    applovinAdManagerName
            );
            // When the ad manager is not found, both references stay null and the SDK is never
            // looked up.
            if (adManager == null) {
                return;
            }

            maxUnityAdManager = new WeakReference<>(adManager);

            AppLovinSdk appLovinSdk = ReflectionUtils.getStaticObject(
                    MaxUnityPlugin.class,
                    AppLovinSdk.class,
                    applovinSdkName
            );
            // A missing SDK leaves the ad manager set but getAppLovinSdk returning null.
            if (appLovinSdk == null) {
                return;
            }

            sdk = new WeakReference<>(appLovinSdk);

            if (AHUnityMediators.isPublisherRunOnDebug)
                Logger.INSTANCE.i("MibeFen is using V1 Setup");
        } catch( Exception ignored) {}
    }
}
