/*
 * Parses a loaded ad object into flat fields used for verification. parseAd pulls a key/value map
 * through DataRefExtractor, using the fetch details from the injected AdDetailsProvider, and sorts
 * the ad into VAST, markup or JSON form. For JSON ads, extractLandingPage pulls a landing page
 * with the configured regex, and buildJsonData packs the fields into jsonData, which getData
 * exposes. Getters read the fields back, and clear empties most of them so parseAd can run again.
 */
package p.haeg.ad;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMetadata extends AdDataBase<Object> {

    public String markup;

    public String creativeId;

    public String landingPage;

    public String vastXml;

    public String appName;

    public String description;

    public String videoLink;

    public JSONObject jsonData;

    public String impressionId;

    public AdRenderType adType = AdRenderType.MRAID;

    public final AdDetailsProvider adNetworkConfig;

    public AdMetadata(AdDetailsProvider adNetworkConfig) {
        this.adNetworkConfig = adNetworkConfig;
    }

    /**
     * Reads the provider's fetch details on every call and passes their key and md to
     * DataRefExtractor; the result may be null, which callers check.
     */
    public final DataResult<String> fetchAdValue(AdDataType adDataType, Object sourceObject) {
        RefStringConfigAdNetworksDetails fetchDetails =  adNetworkConfig.getFetchDetails();
        return DataRefExtractor.extract(adDataType, sourceObject, fetchDetails.getKey(),fetchDetails.getMd());
    }

    @Override
    public void parseAd(WeakReference<Object> adRef) {
        // Parsing is skipped once a non-empty creativeId is held, so repeated calls do no work
        // until clear() resets it; the ref is read again below because a weak referent can be
        // collected between reads.
        if (adRef.get() != null && (creativeId == null || creativeId.isEmpty())) {
            try {
                if (adRef.get() == null) return;
                // A referent that is not an Ad throws here and lands in the catch below, leaving
                // all fields unchanged.
                Ad ad = (Ad) adRef.get();
                if (ad == null) return;
                DataResult<String> dataResult = fetchAdValue(AdDataType.UNCACHEABLE, ad);
                if (dataResult == null) {
                    return;
                }
                Map<String, String> fetchObject = dataResult.getValue();
                // An empty or missing map stops before any field or adType is touched.
                if (fetchObject == null || fetchObject.isEmpty()) return;
                if (fetchObject.containsKey("{% adm %}")) {
                    String adm = fetchObject.get("{% adm %}");
                    // An empty adm returns early, so the id and text fields below stay unset as
                    // well.
                    if (adm == null || adm.isEmpty()) return;
                    // An adm that is a URL is neither decoded nor stored, but the id fields below
                    // are still read and adType keeps its value.
                    if (!URLUtil.isValidUrl(adm)) {
                        String encoding = fetchObject.get("{% encoding %}");
                        String adMarkup = AdEncodingHelper.instance.decode(
                                encoding, adm);
                        if (!TextUtils.isEmpty(adMarkup)) {
                            // Decoded text that begins with an XML declaration, or with a VAST tag
                            // in either case, goes to vastXml with type VAST. Any other text goes
                            // to markup, and adType stays as it was, MRAID by default.
                            if (adMarkup.startsWith("<?xml") || adMarkup.startsWith("<VAST") || adMarkup.startsWith("<vast")) {
                                adType = AdRenderType.VAST;
                                vastXml = adMarkup;
                            } else {
                                markup = adMarkup;
                            }
                        }
                    }
                } else {
                    // A map without an adm key is treated as a JSON ad, so its landing page must
                    // be found before buildJsonData runs below.
                    adType = AdRenderType.JSON;
                    extractLandingPage(dataResult, ad);
                }
                // A key that is absent from the map yields null here.
                impressionId = fetchObject.get("{% impression_id %}");
                creativeId = fetchObject.get("{% crid %}");
                appName = fetchObject.get("{% app_name %}");
                videoLink = fetchObject.get("{% video_link %}");
                description = fetchObject.get("{% description %}");
                // jsonData is built last so that it carries the ids read just above.
                if (adType == AdRenderType.JSON) {
                    buildJsonData();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Refetches only when the given result has no raw value. It then reads the value at the
     * extract md, matches it against the configured regex and keeps just the first match, dropping
     * that match's last character and every "link=". For a match link=abc; the stored landing page
     * is abc. Failures, including a bad pattern or an empty match, are logged and leave
     * landingPage as it was.
     */
    public final void extractLandingPage(DataResult<String> dataResult, Object ad) {
        try {
            RefStringConfigAdNetworksDetails extractDetails =  adNetworkConfig.getExtractDetails();
            if (dataResult.getRawValue() == null || dataResult.getRawValue().isEmpty()) {
                dataResult = fetchAdValue(AdDataType.UNCACHEABLE, ad);
                if (dataResult == null) return;
            }
            Object result = dataResult.getResult(ad, extractDetails.getMd());
            if (result != null) {
                String data = result.toString();
                if (data.isEmpty()) return;
                Matcher matcher = Pattern.compile(extractDetails.getReg()).matcher(data);
                while (matcher.find()) {
                    this.landingPage = matcher.group();
                    this.landingPage = landingPage.substring(0, landingPage.length() - 1).replace("link=", "");
                    return;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public AdRenderType getAdType() {
        return adType;
    }

    @Override
    public AdContentType getMediaType() {
        // Only a non-empty video link marks the ad as video.
        return !TextUtils.isEmpty(videoLink) ? AdContentType.VIDEO : AdContentType.UNKNOWN;
    }

    @Override
    public String getCreativeId() {
        // Never returns null; a null or empty id becomes an empty string.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Override
    public Object getData() {
        // jsonData is exposed only for JSON ads.
        return adType == AdRenderType.JSON ? jsonData : null;
    }

    @Override
    public String getMarkup() {
        return markup;
    }

    @Override
    public String getVastXml() {
        return vastXml;
    }

    @Override
    public void clear() {
        jsonData = null;
        markup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    public final void buildJsonData() {
        // A new object is built on each call. With the Android org.json put, a null value removes
        // the key, so unset fields are left out of the object.
        jsonData = new JSONObject();
        try {
            jsonData.put("landingPage", landingPage);
            jsonData.put("video_link", videoLink);
            jsonData.put("creativeId", creativeId);
            jsonData.put("impressionId", impressionId);
            jsonData.put("description", description);
            jsonData.put("appName", appName);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

}
