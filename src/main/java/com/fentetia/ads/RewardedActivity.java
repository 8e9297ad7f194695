/*
 * Shows a full-screen rewarded web ad for one campaign in a WebView and lets the page start Google
 * Pay checkout through Stripe. onCreate initialises Stripe, builds the launcher, configures the
 * WebView, attaches a bridge object for page scripts and loads the rewarded URL for the campaign.
 * The launcher's readiness callback installs the WebViewClient only when ready, and its result
 * callback reacts to payment outcomes. backButtonEnabled ties the lifecycle together: onCreate and
 * onResume clear it, onStop sets it, and onBackPressed obeys it.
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

public class RewardedActivity extends ComponentActivity {
    private WebView webView = null;
    /**
     * Public handle to the showing rewarded activity; null until onCreate runs and again once that
     * same activity is destroyed.
     */
    public static ComponentActivity instance = null;

    private ArrayList<Metric> metricList = new ArrayList<Metric>();
    private String campaignId;
    /**
     * Consulted only in onBackPressed; the initial true is overwritten by onCreate before the ad
     * loads.
     */
    private boolean backButtonEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackButtonEnabled( false );

        // Hide navigation bar and make content fullscreen
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        setContentView(R.layout.activity_web_view);

        // Static handle to the most recently created activity; onDestroy clears it.
        instance = RewardedActivity.this;

        // Init Stripe
        PaymentConfiguration.init(this, TempoUtils.getStripeKey() );

        // Setup Google Pay
        GooglePayLauncher googlePayLauncher = new GooglePayLauncher(
                RewardedActivity.this,
                new GooglePayLauncher.Config(
                        GooglePayEnvironment.Production,
                        "US",
                        "Tempo"
                ),
                (boolean isReady) -> { onGooglePayReady( isReady ); },
                (GooglePayLauncher.Result result) -> { onGooglePayResult( result ); }
        );

        webView = findViewById(R.id.webview);
        // This setting is process-wide, so it disables web-contents debugging for all WebViews in
        // the app.
        WebView.setWebContentsDebuggingEnabled(false);

        WebSettings webViewSettings = webView.getSettings();

        // Needed for the ad page and for its calls into the Android bridge.
        webViewSettings.setJavaScriptEnabled(true);
        // Allows media in the ad to autoplay without a user gesture.
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Sets the full user-agent, discarding the default one.
        webViewSettings.setUserAgentString("Tempo-Android-SDK");

        RewardedWebAppInterface webAppInterface = new RewardedWebAppInterface( googlePayLauncher, RewardedActivity.this );

        // Page scripts see the bridge as window.Android; it carries the launcher created above,
        // after PaymentConfiguration got the key, and this activity.
        webView.addJavascriptInterface( webAppInterface, "Android" );

        campaignId = getIntent().getExtras().getString("CAMPAIGN_ID");

        // The campaign id is appended directly: a base ending in a slash plus id abc gives the
        // base followed by abc; if the extra is absent the text null is appended.
        String webAdUrl = TempoUtils.getRewardedUrl() + campaignId;
        TempoUtils.Shout("(R) onCreate.WebAdUrl: " + webAdUrl );
        webView.loadUrl(webAdUrl);
    }

    /**
     * Only a true readiness installs the custom client; otherwise the default client stays, so
     * load errors are not logged and no event is dispatched, and loads that finish before this
     * call get no dispatch either.
     */
    private void onGooglePayReady( boolean isReady ) {
        if ( isReady ) {
            // And set the WebView WebViewClient.
            webView.setWebViewClient(new WebViewClient() {
                static long $_classId = 3737580063L;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webView, url);

                    // Raises the page-global myEvent on window after every finished load; the null
                    // callback means the result is ignored.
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
     * At most one branch matches; result types other than these three do nothing.
     */
    private void onGooglePayResult(GooglePayLauncher.Result result) {
        if (result instanceof GooglePayLauncher.Result.Completed) {
            // Success replaces the ad with the thank-you page in the same WebView.
            TempoUtils.Say("TempoSDK: Payment Succeeded", true);

            // Not sure this is the right api to be using here.
            webView.loadUrl("https://shop.adhost.example/thank-you");

            webView.loadUrl("https://shop.adhost.example/thank-you");

        } else if (result instanceof GooglePayLauncher.Result.Canceled) {
            // Cancellation is only logged and the ad stays on screen.
            TempoUtils.Say("TempoSDK: User canceled Google Pay", true);
        } else if (result instanceof GooglePayLauncher.Result.Failed) {
            // The error is logged and also shown to the user in a short toast.
            Throwable error = ((GooglePayLauncher.Result.Failed) result).getError();
            TempoUtils.Shout("TempoSDK: Payment Failed! " + error, true);

            // Not sure this is the right api to be using here.
            Toast.makeText(RewardedActivity.this, "Payment Failed: " + error, Toast.LENGTH_SHORT).show();
        }
    }

    public void setBackButtonEnabled( boolean enabled ) {
    backButtonEnabled = enabled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        TempoUtils.Say("STOPPING - REWARDED ACTIVITY", false);
        // Enable the back button when the activity isnt running
        setBackButtonEnabled( true );
    }

    @Override
    protected void onDestroy() {

        TempoUtils.Say("DESTROYING - REWARDED ACTIVITY", false);
        // Comparing with this stops an older instance's destruction from nulling a handle that
        // already points at a newer one.
        if ( instance == this ) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the flag is false, which covers the whole time from creation or
        // resume until the activity stops.
        if ( backButtonEnabled ) {
            super.onBackPressed();
        } else {
            TempoUtils.Say("Back button disabled during ads", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reverses the re-enable from onStop, so coming back to the ad blocks back again.
        TempoUtils.Say("RESUMING - REWARDED ACTIVITY", false);

        // Block the back button while the ad is showing
        setBackButtonEnabled( false );
    }
}
