package com.fentetia.ads;

import android.util.Log;

/**
 * Settings and logging for the web-ad screens. The ad pages' hosts are not known here, so the base
 * URLs are placeholders under the reserved .example domain; the campaign id is appended to them.
 * The Stripe key is a placeholder too: payments go through the stand-in launcher in stubs/.
 */
public class TempoUtils {
    /**
     * Every message from these screens shares this tag, so one logcat filter shows them all.
     */
    private static final String TAG = "TempoSDK";

    public static String getStripeKey() {
        return "pk_placeholder";
    }

    /**
     * Ends with a slash so the campaign id can be appended directly.
     */
    public static String getInterstitialUrl() {
        return "https://ads.adhost.example/interstitial/";
    }

    public static String getRewardedUrl() {
        return "https://ads.adhost.example/rewarded/";
    }

    /** Logs a warning. */
    public static void Shout( String message ) {
        // Same as Shout(message, false): warning level.
        Shout( message, false );
    }

    /** Logs a warning; {@code important} (a payment or page error) logs it as an error. */
    public static void Shout( String message, boolean important ) {
        if ( important ) {
            Log.e( TAG, message );
        } else {
            Log.w( TAG, message );
        }
    }

    /** Logs a step; {@code important} (a payment outcome) logs it as info, others as debug. */
    public static void Say( String message, boolean important ) {
        if ( important ) {
            Log.i( TAG, message );
        } else {
            Log.d( TAG, message );
        }
    }
}
