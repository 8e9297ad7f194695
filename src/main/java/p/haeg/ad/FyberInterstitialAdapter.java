/*
 * Callback adapter for an interstitial ad that answers the verification layer's queries from the
 * AdSpotWrapper and VerificationInfo it is given. The ad is held weakly through attachAd.
 * onAdLoaded binds a fresh weak reference of the loaded ad to the wrapper, and markup, landing
 * page, media type and creative id are then read from that wrapper.
 */
package p.haeg.ad;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class FyberInterstitialAdapter extends BaseAdAdapter implements AdAdapterCallback {

    public final AdSpotWrapper adWrapper;
    public final VerificationInfo adInfo;

    public FyberInterstitialAdapter(Object adRef, List<String> disabledFormats, VerificationInfo adInfo, AdSpotWrapper adWrapper, EventBus eventBus) {
        super(disabledFormats, eventBus);
        this.attachAd(new WeakReference<>(adRef));
        this.adInfo = adInfo;
        this.adWrapper = adWrapper;
    }

    @Override
    public String getMarkup(Object ad) {
        return adWrapper.getMarkup();
    }

    @Override
    public void release() {
        // Super release runs first, then the wrapper and the info are cleared; the final fields
        // stay set, so both cleared objects remain reachable from this adapter.
        super.release();
        adWrapper.clear();
        adInfo.clear();
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public void pause() {
        adWrapper.pause();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getImpressionId() {
        return adWrapper.getCreativeId();
    }

    @Override
    public AdSource getAdSource() {
        return adWrapper;
    }

    @Override
    public AdListener getAdListenerType() {
        return AdListener.INTERSTITIAL_VAST;
    }

    @Override
    public String getLandingPage() {
        return adWrapper.getLandingPage();
    }

    @Override
    public String getMediaType() {
        return adWrapper.getMediaType();
    }

    @Override
    public String getNetworkName() {
        return adInfo.getPlacementId();
    }

    @Override
    public void onAdLoaded(Object ad) {
        adWrapper.bindAd(new WeakReference<>(ad));
    }

    @Override
    public AdFormatConfig getFormatConfig() {
        return adInfo.getFormatConfig(AdFormat.INTERSTITIAL);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }
}
