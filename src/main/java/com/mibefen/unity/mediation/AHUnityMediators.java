package com.mibefen.unity.mediation;

/**
 * Settings that the Unity C# side writes for the Unity bridges.
 */
public class AHUnityMediators {

    public static boolean isPublisherRunOnDebug = false;

    /**
     * Defaults to true, so analysis is asked for unless the Unity side turns it off.
     */
    public static boolean ahAnalyze = true;

    /**
     * Null until the Unity side supplies the version of its plugin.
     */
    public static String unityVersion = null;

    public static String getUnityVersion() {
        return unityVersion;
    }
}
