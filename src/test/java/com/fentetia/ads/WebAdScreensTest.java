/*
 * Robolectric tests of the interstitial and rewarded web ad screens. Each test builds a screen
 * with a CAMPAIGN_ID extra and runs it through setup. It then checks the WebView found by id and
 * the JavaScript bridge registered under "Android". The bridge's googlePayLauncher is driven
 * through reportReady and reportResult to check how each screen reacts to Google Pay readiness and
 * to payment outcomes: which page client it sets, which page it loads and which toast it shows.
 * The last test steps the lifecycle to stopped to see how back presses are handled before and
 * after.
 */
package com.fentetia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.stripe.android.googlepaylauncher.GooglePayLauncher;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAdScreensTest {
    /**
     * The page both screens are expected to load after a completed payment.
     */
    private static final String THANK_YOU = "https://shop.adhost.example/thank-you";

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // Every screen gets campaign c1, which the URL checks expect appended to the base URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("CAMPAIGN_ID", "c1");
        // setup runs create, start, postCreate, resume and visible, so the activity comes back
        // resumed.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static GooglePayLauncher launcher(Activity activity) {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("Android");
        // Any bridge that is not the interstitial kind is cast as the rewarded one; both carry a
        // googlePayLauncher field.
        return bridge instanceof InterstitialWebAppInterface
                ? ((InterstitialWebAppInterface) bridge).googlePayLauncher
                : ((RewardedWebAppInterface) bridge).googlePayLauncher;
    }

    @Test
    public void interstitialLoadsBaseUrlPlusCampaignIdWithBridge() {
        InterstitialActivity activity = start(InterstitialActivity.class).get();
        WebView webView = webView(activity);
        // The campaign id is appended with no separator: the base URL followed by c1.
        assertEquals(TempoUtils.getInterstitialUrl() + "c1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Tempo-Android-SDK", webView.getSettings().getUserAgentString());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof InterstitialWebAppInterface);
        // The screen publishes itself through its static instance field once set up.
        assertSame(activity, InterstitialActivity.instance);
    }

    @Test
    public void rewardedLoadsBaseUrlPlusCampaignIdWithBridge() {
        RewardedActivity activity = start(RewardedActivity.class).get();
        WebView webView = webView(activity);
        assertEquals(TempoUtils.getRewardedUrl() + "c1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Tempo-Android-SDK", webView.getSettings().getUserAgentString());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof RewardedWebAppInterface);
        assertSame(activity, RewardedActivity.instance);
    }

    @Test
    public void bridgeStartsPaymentThatStaysUnpaid() {
        InterstitialActivity activity = start(InterstitialActivity.class).get();
        InterstitialWebAppInterface bridge =
                (InterstitialWebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");

        bridge.startGooglePay("secret_1");

        // presented records each client secret handed to the launcher, and the unchanged URL shows
        // that starting a payment loads no page.
        assertEquals(List.of("secret_1"), bridge.googlePayLauncher.presented);
        assertEquals(TempoUtils.getInterstitialUrl() + "c1", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pageClientOnlyWhenGooglePayIsReady() {
        InterstitialActivity activity = start(InterstitialActivity.class).get();
        WebView webView = webView(activity);
        // No WebViewClient is set until Google Pay reports that it is ready.
        assertNull(shadowOf(webView).getWebViewClient());

        launcher(activity).reportReady(true);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The count is taken before the page callbacks because the calls list is static and other
        // tests may already have added to it.
        int hookCalls = WebViewClientSwazzledHooks.calls.size();
        client.onPageStarted(webView, "https://page.example/", null);
        client.onPageFinished(webView, "https://page.example/");

        // Exactly one hook call is expected across the started and finished callbacks together.
        assertEquals(hookCalls + 1, WebViewClientSwazzledHooks.calls.size());
        // The last script run in the page dispatches myEvent.
        assertEquals("(function() { window.dispatchEvent(myEvent); })();",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void completedPaymentLoadsThankYouPage() {
        // Both screens go through the same check, so each must react to a completed payment the
        // same way.
        for (Class<? extends Activity> screen : List.of(InterstitialActivity.class, RewardedActivity.class)) {
            Activity activity = start(screen).get();
            launcher(activity).reportResult(new GooglePayLauncher.Result.Completed());
            assertEquals(THANK_YOU, shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void canceledPaymentChangesNothing() {
        InterstitialActivity activity = start(InterstitialActivity.class).get();
        launcher(activity).reportResult(new GooglePayLauncher.Result.Canceled());
        // A canceled payment neither loads a page nor shows a toast.
        assertEquals(TempoUtils.getInterstitialUrl() + "c1", shadowOf(webView(activity)).getLastLoadedUrl());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedPaymentShowsToast() {
        for (Class<? extends Activity> screen : List.of(InterstitialActivity.class, RewardedActivity.class)) {
            Activity activity = start(screen).get();
            // Each exception's message is the screen's simple name, so the toast for the
            // interstitial screen reads "Payment Failed: java.lang.Exception:
            // InterstitialActivity".
            launcher(activity).reportResult(new GooglePayLauncher.Result.Failed(new Exception(screen.getSimpleName())));
            assertEquals("Payment Failed: java.lang.Exception: " + screen.getSimpleName(),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backIsIgnoredWhileResumedAndFinishesAfterStop() {
        for (Class<? extends Activity> screen : List.of(InterstitialActivity.class, RewardedActivity.class)) {
            ActivityController<? extends Activity> controller = start(screen);
            // While the screen is resumed, a back press is swallowed and the activity keeps
            // running.
            controller.get().onBackPressed();
            assertFalse(controller.get().isFinishing());

            // After pause and stop, a back press finishes the activity.
            controller.pause().stop();
            controller.get().onBackPressed();
            assertTrue(controller.get().isFinishing());
        }
    }
}
