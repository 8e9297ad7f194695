package com.fentetia.ads;

import android.webkit.JavascriptInterface;

import com.stripe.android.googlepaylauncher.GooglePayLauncher;

/**
 * The "Android" JavaScript bridge of InterstitialActivity's page: page script starts a Google Pay
 * payment with window.Android.startGooglePay(clientSecret); the result goes to the activity's
 * result callback.
 */
public class InterstitialWebAppInterface {
    /**
     * Set once in the constructor; startGooglePay only uses it inside the task it posts to the UI
     * thread.
     */
    final GooglePayLauncher googlePayLauncher;
    private final InterstitialActivity activity;

    /**
     * The activity is held for this bridge's whole life so calls can be posted to its UI thread.
     */
    public InterstitialWebAppInterface( GooglePayLauncher googlePayLauncher, InterstitialActivity activity ) {
        this.googlePayLauncher = googlePayLauncher;
        this.activity = activity;
    }

    /** Page script calls this on the WebView's bridge thread; the launcher runs on the UI thread. */
    @JavascriptInterface
    public void startGooglePay( String clientSecret ) {
        // runOnUiThread runs the task at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread( () -> googlePayLauncher.presentForPaymentIntent( clientSecret ) );
    }
}
