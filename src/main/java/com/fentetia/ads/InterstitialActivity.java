/*
 * Shows a full-screen web ad for one campaign in a WebView and lets the page start Google Pay
 * checkout through Stripe. onCreate sets up Stripe, builds the Google Pay launcher, configures the
 * WebView, exposes a bridge object to page scripts and loads the campaign URL. The launcher then
 * reports readiness to onGooglePayReady, which installs the WebViewClient only on true, and
 * reports payment outcomes to onGooglePayResult. The lifecycle methods share backButtonEnabled: it
 * is false after onCreate and onResume and true after onStop, and onBackPressed reads it.
 */
package com.fentetia.ads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.googlepaylauncher.GooglePayEnvironment;
import com.stripe.android.googlepaylauncher.GooglePayLauncher;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.util.ArrayList;

public class InterstitialActivity extends ComponentActivity {
    private WebView webView = null;
    /**
     * Public so other code can reach the live ad activity; null before the first onCreate and
     * after that activity's own onDestroy.
     */
    public static ComponentActivity instance = null;

    private ArrayList<Metric> metricList = new ArrayList<Metric>();
    private String campaignId;

    /**
     * Read only by onBackPressed; starts true, but onCreate switches it off before anything is
     * shown.
     */
    private boolean backButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackButtonEnabled( false );

        // Hide navigation bar and make content fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        setContentView(R.layout.activity_web_view);

        // Static handle to the most recently created activity; onDestroy clears it.
        instance = InterstitialActivity.this;

        // Init Stripe
        PaymentConfiguration.init(this, TempoUtils.getStripeKey() );

        // Setup Google Pay
        GooglePayLauncher googlePayLauncher = new GooglePayLauncher(
                InterstitialActivity.this,
                new GooglePayLauncher.Config(
                        GooglePayEnvironment.Production,
                        "US",
                        "Tempo"
                ),
                (boolean isReady) -> { onGooglePayReady( isReady ); },
                (GooglePayLauncher.Result result) -> { onGooglePayResult( result ); }
        );

        webView = findViewById(R.id.webview);
        // Static switch: it turns off remote debugging of web contents for every WebView in the
        // app process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        WebSettings webViewSettings = webView.getSettings();

        // Scripts are needed both for the ad itself and for calling the Android bridge added
        // below.
        webViewSettings.setJavaScriptEnabled(true);
        // Lets the ad's audio and video start playing without a tap.
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Replaces the whole default user-agent string instead of appending to it, so servers see
        // only this value.
        webViewSettings.setUserAgentString("Tempo-Android-SDK");

        InterstitialWebAppInterface webAppInterface = new InterstitialWebAppInterface( googlePayLauncher, InterstitialActivity.this );

        // Page JavaScript reaches the bridge as window.Android; the bridge holds the launcher,
        // built earlier in onCreate after Stripe's key was set, and this activity.
        webView.addJavascriptInterface( webAppInterface, "Android" );

        campaignId = getIntent().getExtras().getString("CAMPAIGN_ID");

        // No separator is added: with a base ending in a slash and campaign id abc, the WebView
        // loads the base followed by abc; a missing extra appends the text null.
        String webAdUrl = TempoUtils.getInterstitialUrl() + campaignId;
        TempoUtils.Shout("(I) onCreate.WebAdUrl: " + webAdUrl );
        webView.loadUrl(webAdUrl);
    }

    /**
     * Until the launcher reports true, the WebView keeps its default client, so there is no error
     * logging and no event dispatch; a false result leaves it that way, and pages that finish
     * before this runs get no dispatch.
     */
    private void onGooglePayReady( boolean isReady ) {
        if ( isReady ) {
            // And set the WebView WebViewClient.
            webView.setWebViewClient(new WebViewClient() {
                static long $_classId = 262266823L;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webView, url);

                    // After each finished load, fires the page's global myEvent object on window;
                    // the null callback discards the script's result.
                    webView.evaluateJavascript("(function() { window.dispatchEvent(myEvent); })();", null );
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    TempoUtils.Shout("TempoSDK: Error setting WebViewClient: " + description, true);
                }

                public long $_getClassId() {
                    return $_classId;
                }

                // Embrace page-load instrumentation hook
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if ($_getClassId() != $_classId) {
                        super.onPageStarted(view, url, favicon);
                        return;
                    }
                    WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
                    super.onPageStarted(view, url, favicon);
                }
            });
        }
    }

    /**
     * At most one branch runs per result; a result of any other type is ignored.
     */
    private void onGooglePayResult(GooglePayLauncher.Result result) {
        if (result instanceof GooglePayLauncher.Result.Completed) {
            // On success the thank-you page replaces the ad in the same WebView.
            TempoUtils.Say("TempoSDK: Payment Succeeded", true);

            // Not sure this is the right api to be using here.
            webView.loadUrl("https://shop.adhost.example/thank-you");

        } else if (result instanceof GooglePayLauncher.Result.Canceled) {
            // Cancelling only logs; the ad page stays as it is.
            TempoUtils.Say("TempoSDK: User canceled Google Pay", true);
        } else if (result instanceof GooglePayLauncher.Result.Failed) {
            // A failure is both logged and shown to the user as a short toast carrying the error
            // text.
            Throwable error = ((GooglePayLauncher.Result.Failed) result).getError();
            TempoUtils.Shout("TempoSDK: Payment Failed! " + error.toString(), true);

            // Not sure this is the right api to be using here.
            Toast.makeText(InterstitialActivity.this, "Payment Failed: " + error, Toast.LENGTH_SHORT).show();
        }
    }

    public void setBackButtonEnabled( boolean enabled ) {
        backButtonEnabled = enabled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        TempoUtils.Say("STOPPING - INTERSTITIAL ACTIVITY", false);
        // Enable the back button when the activity isnt running
        setBackButtonEnabled( true );
    }

    @Override
    protected void onDestroy() {
        TempoUtils.Say("DESTROYING - INTERSTITIAL ACTIVITY", false);
        // The identity check keeps an older activity's teardown from clearing the handle to a
        // newer one created meanwhile.
        if ( instance == this ) {
            instance = null;
        }

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Presses are swallowed whenever the flag is false, that is from onCreate until the
        // activity stops and again after each resume.
        if ( backButtonEnabled ) {
            super.onBackPressed();
        } else {
            TempoUtils.Say("Back button disabled during ads",false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the re-enable done in onStop, so returning to the ad blocks back again.
        TempoUtils.Say("RESUMING - INTERSTITIAL ACTIVITY", false);

        // Block the back button while the ad is showing
        setBackButtonEnabled( false );
    }
}
