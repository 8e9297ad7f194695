// Stand-in for the AppLovin MAX Unity plugin's entry class (outside ad SDK). Unity's C# side
// initializes it; it then holds the SDK and the ad manager in the private static fields that the
// project's Unity bridge reads by reflection. Before initialization both are null.
package com.applovin.mediation.unity;

import com.applovin.sdk.AppLovinSdk;

public class MaxUnityPlugin {
    private static AppLovinSdk sSdk;
    private static MaxUnityAdManager sAdManager;

    public static void initializeSdk() {
        sSdk = new AppLovinSdk();
        sAdManager = new MaxUnityAdManager();
    }
}
