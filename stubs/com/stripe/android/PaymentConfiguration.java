// Stand-in for the billing service's configuration (Stripe): nothing here reads the publishable
// key it is given.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
    }
}
