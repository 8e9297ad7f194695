/*
 * Wraps a mediated banner ad view so the ad-checking engine can read its creative data and drive
 * its lifecycle. The constructor keeps the view only weakly and builds an AdSpotWrapper from the
 * mediation params, a fixed set of banner data types, and the spot id, which is read under a key
 * that getSpotKey picks. Most getters then delegate either to that wrapper or to the params.
 * release() detaches the view's hierarchy listener, clears the reference and releases both the
 * wrapper and the params, after which getParentView returns null.
 */
package p.haeg.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerHolder extends BaseAdWrapper {

    public final WeakReference<Object> adViewRef;
    public final MediationParams adInfo;
    public final AdSpotWrapper spotWrapper;

    public FyberBannerHolder(Object adView, MediationParams adInfo, AdSpotSource adSource) {
        // Weak, so the holder does not keep a banner view from being garbage-collected, and every
        // later read must handle get() returning null.
        adViewRef = new WeakReference<>(adView);
        this.adInfo = adInfo;
        // getSpotKey reads only its argument, so it can be called before any field is set. For a
        // MAX-mediated ad the spot id comes from param "placement_id"; for any other SDK it comes
        // from "spotId".
        spotWrapper = new AdSpotWrapper(adSource, adInfo.getMediationSdk(), AdFormat.BANNER, adInfo.getParam(getSpotKey(adInfo.getMediationSdk())),
                new AdSpotConfig(
                        AdDataType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdDataType.FYBER_BANNER_CID,
                        AdDataType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        AdDataType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER, AdDataType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
                        AdDataType.FYBER_BANNER_VAST_TAG, AdDataType.FYBER_BANNER_VAST_ESCAPED_TAG, AdDataType.UNCACHEABLE,
                        AdDataType.FYBER_BANNER_TNS_RESPONSE
                )
        );
    }

    // The mediation SDK decides under which key the spot id is stored
    public final String getSpotKey(AdSdk mediationSdk) {
        switch (mediationSdk) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }

    /**
     * Does nothing: this holder keeps no activity.
     */
    @Override
    public void setActivity(Activity activity) {

    }

    /**
     * The adView argument is ignored, and the id comes from the spot wrapper's data.
     */
    @Override
    public String getCreativeId(Object adView) {
        return spotWrapper.getCreativeId();
    }


    @Override
    public String getExtraInfo() {
        return null;
    }

    @Override
    public void refresh() {
        spotWrapper.refresh();
    }

    /**
     * Does nothing for this holder.
     */
    @Override
    public void stop() {

    }

    public InneractiveAdSpot getSpot() {
        return spotWrapper.getAdSpot();
    }

    @Override
    public void onAdLoaded(Object adView) {
        // The loaded ad is handed on only as a new weak reference.
        spotWrapper.setLoadedAd(new WeakReference<>(adView));
    }

    @Override
    public void release() {
        // The listener is removed only while the view is still reachable and is a ViewGroup.
        if (adViewRef.get() != null && adViewRef.get() instanceof ViewGroup) {
            ((ViewGroup)adViewRef.get()).setOnHierarchyChangeListener(null);
        }
        // Cleared after the listener is detached, since the view can no longer be reached once the
        // reference is cleared.
        adViewRef.clear();
        spotWrapper.release();
        adInfo.release();
    }

    @Override
    public ViewGroup getParentView() {
        // Null when the view has been collected, when release has run, or when the view is not a
        // ViewGroup.
        return adViewRef.get() instanceof ViewGroup ? (ViewGroup) adViewRef.get() : null;
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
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
    public AdSource getAdSource() {
        // The spot wrapper also serves as the ad source.
        return spotWrapper;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Override
    public AdDimensions getAdSize() {
        return adInfo.getAdSize(AdFormat.BANNER);
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

}
