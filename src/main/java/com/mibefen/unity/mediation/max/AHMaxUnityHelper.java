package com.mibefen.unity.mediation.max;

import p.haeg.ad.ClassChecker;

/**
 * Finds the MAX Unity plugin's ad manager for AHMaxUnityPlugin.
 */
public class AHMaxUnityHelper {

    /**
     * Created eagerly. getAdManager is synchronized so two callers never build managers at the
     * same time.
     */
    private static final AHMaxUnityHelper INSTANCE = new AHMaxUnityHelper();

    public static AHMaxUnityHelper getInstance() {
        return INSTANCE;
    }

    private AdManager adManager;

    /**
     * Built again while it holds no ad manager, so one that the MAX Unity plugin sets up after the
     * first call is found.
     */
    public synchronized AdManager getAdManager() {
        if (adManager == null || adManager.getMaxUnityAdManager() == null)
            adManager = new OldApplovinVersionsAdManager();
        return adManager;
    }

    /**
     * True when the MAX Unity plugin is on the classpath and holds an ad manager.
     */
    public boolean isMaxMediationIntegrated() {
        // The class check runs first, so no ad manager is built when the plugin is absent.
        return ClassChecker.isAvailable("com.applovin.mediation.unity.MaxUnityPlugin")
                && getAdManager().getMaxUnityAdManager() != null;
    }
}
