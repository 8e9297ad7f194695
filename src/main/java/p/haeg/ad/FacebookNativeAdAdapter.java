/*
 * Native adapter that builds a verification loader for a native ad and, when loading succeeds,
 * takes the ad wrapper and SDK params from the loader's result.
 */
package p.haeg.ad;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeAdAdapter extends NativeAdapterBase<NativeAd> {
    public FacebookNativeAdAdapter(MediationParams params) {
        super(params, null);
    }

    @Override
    public AdSession createSession(NativeAd ad, JSONObject adData) {
        // The session uses the ad's placement id and the SDK from the current params; the JSON
        // data is not read.
        return new AdSession(ad.getPlacementId(), sdkParams.getAdSdk());
    }

    @Override
    public void loadAd(NativeAd ad) {
        VerificationInfo adInfo = new VerificationInfo(AdSdk.FACEBOOK, ad, AdFormat.NATIVE, mediationParams);
        adInfo.setSdk(AdSdk.FACEBOOK);
        this.adLoader = AdLoaderFactory.instance.create(
                buildLoaderInput(ad, adInfo, "FacebookAdapter")
        );
        // When the loader reports an error, the method stops, and adWrapper and sdkParams keep
        // their earlier values.
        boolean hasError = handleLoaderError(adLoader, "FacebookAdapter");
        if (hasError) return;

        LoadResult loadResult = adLoader.getLoadResult();
        this.adWrapper = loadResult.getAdWrapper();
        this.sdkParams = loadResult.getSdkParams();
    }


    @Override
    public Object getAdWrapper() {
        return null;
    }

}
