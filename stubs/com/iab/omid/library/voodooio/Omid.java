// Stand-in for the Open Measurement SDK's entry point: there is no measurement here, so activate
// only takes the application context, as the real one does.
package com.iab.omid.library.voodooio;

import android.content.Context;

public final class Omid {
    private static Context applicationContext;

    private Omid() {
    }

    public static void activate(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
