// Stand-in for the AATKit SDK (outside ad SDK): the version call that the dashboard's network list
// reads; it reports this stand-in's own version.
package com.intentsoftware.addapptr;

public class AATKit {
    public static String getVersion() {
        return "1.0.0-stand-in";
    }
}
