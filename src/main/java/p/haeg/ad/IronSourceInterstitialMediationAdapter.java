/*
 * Interstitial mediation adapter built on MediationAdapterBase with fullscreen handling off. The
 * constructor builds the feature manager for interstitials, fetches the registry's interstitial
 * wrapper and starts loading, and initVerification installs a dedicated presenter. On resume it
 * finds the ad WebView in the activity, or searches for it asynchronously, and hands it to the
 * callback. Verification status is DO_NOT_WAIT, and each load is also reported as validated on
 * display.
 */
package p.haeg.ad;

import android.app.Activity;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class IronSourceInterstitialMediationAdapter extends MediationAdapterBase {

    public IronSourceInterstitialAdWrapper interstitialAd;

    public IronSourceInterstitialMediationAdapter(AdNetworkParams params) {
        super(params, new FeatureManager(new ProcessorParams(params.getContext(), params.getAdSdkConfig(), AdSdk.IRONSOURCE, AdSettings.instance.get(), AdFormat.INTERSTITIAL, params.getAdSpot().getAdFormatConfig(), params.getAdSpot().getAdUnitId(), null, null)), false);
        // The wrapper is fetched before loadAd so that it is set before any later lookup uses its
        // config.
        initInterstitial();
        loadAd(params.getActivity(), params.getAdSpot(), null, null);
    }


    public final void attachWebView(WebView webView) {
        adCallback.attachWebView(webView);
    }

    @Override
    public void initVerification(Object ad, VerificationInfo verificationInfo) {
        // A failure is logged and leaves the previous presenter in place.
        try {
            this.adPresenter = new IronSourceAdPresenter(
                    ad,
                    getAdDetails(),
                    verificationInfo,
                    (AdDataBase) getAdSource().getAdData(),
                    getEventBus(),
                    getAdSource().getMediationInfo()
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // If the presenter or the wrapper is missing, loadWebView throws, and the error is logged
        // here.
        try {
            WebView webView = WebViewFinder.find(activity);
            if (webView != null) {
                attachWebView(webView);
            } else {
                loadWebView(activity);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    public final void loadWebView(Activity activity) {
        // The lookup uses md resolved from the wrapper's config and the presenter's media
        // settings, and calls attachWebView once a WebView is found.
        AdObjectLookup.find(
                AdDataType.IRONSOURCE_INTERSTITIAL_WEBVIEW,
                WebView.class,
                activity,
                interstitialAd.getConfig().getActualMd(adPresenter.getMediaSettings(), AdFormat.INTERSTITIAL),
                this::attachWebView
        );
    }

    @Override
    public void onAdClicked() {
        initInterstitial();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // After the base load flow, a validated-on-display report is sent whenever the ad source
        // has a config.
        try {
            AdConfig adConfig = getAdSource().getAdConfig();
            if (adConfig == null) return;
            adConfig.report(getAdSource().getAdSpot().getPlacementId(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.IRONSOURCE,
                    getAdSource().getAdSpot().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getAdSource().getVastXml(),
                    getAdSource().getCreativeId());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final void initInterstitial() {
        interstitialAd = (IronSourceInterstitialAdWrapper) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }
}
