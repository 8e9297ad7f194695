// Stand-in for the billing service's (Stripe's) Google Pay environment.
package com.stripe.android.googlepaylauncher;

public enum GooglePayEnvironment {
    Production
}
