// Stand-in for the billing service's configuration (Stripe): it keeps the publishable key given.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private static String publishableKey;

    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
