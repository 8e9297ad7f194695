// Stand-in for the InMobi SDK (outside ad SDK): the version call that the dashboard's network list
// reads; it reports this stand-in's own version.
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "1.0.0-stand-in";
    }
}
