/*
 * Holds an interstitial ad object for the checking engine. The event list and event bus go to
 * BaseAdAdapter, and the ad object is stored weakly through setAdReference. Creative data comes
 * from an InMobiInterstitialWrapper built over the spot manager with a JSON data type. The one
 * exception is the creative id, which prefers a non-empty value from the mediation params.
 * release() runs the base release first, then releases the wrapper and the params.
 */
package p.haeg.ad;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;

public class InMobiInterstitialHolder extends BaseAdAdapter {

    public final MediationParams adInfo;
    public final InMobiInterstitialWrapper spotWrapper;

    public InMobiInterstitialHolder(Object adObject, List<String> eventsList, MediationParams adInfo, AdSpotManager spotManager, AdEventBus eventBus) {
        super(eventsList, eventBus);
        setAdReference(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        spotWrapper = new InMobiInterstitialWrapper(spotManager, adInfo.getMediationSdk(), AdFormat.INTERSTITIAL, AdDataType.INMOBI_INTERSTITIAL_JSON);

    }

    @Override
    public String getCreativeId(Object adObject) {
        // The params are queried twice, once to test and once to return. Example: if they give ""
        // or null, TextUtils.isEmpty is true and the wrapper's id is used instead.
        if (!TextUtils.isEmpty(adInfo.getCreativeId(getMediationSdk(), getAdSdk()))) {
            return adInfo.getCreativeId(getMediationSdk(), getAdSdk());
        } else {
            return spotWrapper.getCreativeId();
        }
    }

    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public String getCreativeUrl() {
        return spotWrapper.getCreativeUrl();
    }

    @Override
    public String getCreativeContent() {
        return spotWrapper.getCreativeContent();
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The loaded ad is handed on only as a new weak reference.
        spotWrapper.setLoadedAd(new WeakReference<>(adObject));
    }

    /**
     * Does nothing, so interstitials are not refreshed through this holder.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void release() {
        super.release();
        spotWrapper.release();
        adInfo.release();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdSource getAdSource() {
        return spotWrapper;
    }

    @Override
    public ViewGroup getParentView() {
        // The parent view is read from the mediation params, not from a stored reference, and is
        // null unless it is a ViewGroup.
        return adInfo.getAdView() instanceof ViewGroup ? (ViewGroup) adInfo.getAdView() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getAdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }
}
