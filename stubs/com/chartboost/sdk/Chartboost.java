// Stand-in for the Chartboost SDK (outside ad SDK): the version call that the dashboard's network
// list reads; it reports this stand-in's own version.
package com.chartboost.sdk;

public class Chartboost {
    public static String getSDKVersion() {
        return "1.0.0-stand-in";
    }
}
