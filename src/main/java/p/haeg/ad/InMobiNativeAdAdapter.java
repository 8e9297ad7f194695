/*
 * Native-ad callback adapter that holds the ad weakly and delegates content queries to an
 * InMobiAdWrapper built for native JSON data. The wrapper is created from the registry's native
 * adapter, which must be a NativeAdFactory or the constructor throws. Activity attachment and
 * blocking do nothing, and the view, content and impression getters return null.
 */
package p.haeg.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAdAdapter extends NativeAdapterBase2 {

    public WeakReference<Object> adRef;
    public final InMobiAdWrapper adWrapper;
    public final VerificationInfo adInfo;

    public InMobiNativeAdAdapter(Object adRef, VerificationInfo adInfo) {
        super();
        this.adRef = new WeakReference<>(adRef);
        this.adInfo = adInfo;
        this.adWrapper = new InMobiAdWrapper((NativeAdFactory) AdapterRegistry.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE),adInfo.getSdk(), AdFormat.NATIVE, AdDataType.INMOBI_NATIVE_JSON);
    }

    @Override
    public String getMarkup(Object ad) {
        return adWrapper.getMarkup();
    }

    @Override
    public void release() {
        adWrapper.release();
        adInfo.clear();
        adRef.clear();
        adRef = null;
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Override
    public void pause() {
        adWrapper.pause();
    }

    @Override
    public ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getImpressionId() {
        return null;
    }


    @Override
    public void markBlocked() {

    }

    @Override
    public AdSource getAdSource() {
        return adWrapper;
    }

    @Override
    public AdListener getAdListenerType() {
        return AdListener.NATIVE_AD;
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
        if (adRef != null) {
            adWrapper.bindAd(adRef);
        } else {
            adWrapper.bindAd(new WeakReference<>(ad));
        }
    }

    @Override
    public AdFormatConfig getFormatConfig() {
        return adInfo.getFormatConfig(AdFormat.NATIVE);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }
}
