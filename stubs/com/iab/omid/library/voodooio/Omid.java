// Stand-in for the Open Measurement SDK's entry point: there is no measurement here, so activate
// does nothing with the context it is given.
package com.iab.omid.library.voodooio;

import android.content.Context;

public final class Omid {
    private Omid() {
    }

    public static void activate(Context context) {
    }
}
