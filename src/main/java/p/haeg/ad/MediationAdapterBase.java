/*
 * Base flow for mediation adapters that verify an ad before or while it shows. A subclass supplies
 * markup extraction and JSON parsing. onAdLoaded and onAdDisplayed send the extracted data to the
 * callback, the presenter and verifyAd, which runs the AdBlockParser checks and records the
 * outcome in adResult, blockedAd and reportedAd. Outcomes go to the ad source's config and, for
 * blocks, to the event bus, while the JsWrapperFlow verifier reports through blockListener.
 * adPresenter and adCallback are used without null checks, so both must be set before load,
 * display, click, pause or release events arrive.
 */
package p.haeg.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediationAdapterBase extends BaseAdapter {

    public AdPresenter adPresenter;

    public AdAdapterCallback adCallback;

    public AdFormat adFormat;


    /**
     * Built in the constructor with blockListener, so the verifier's findings arrive through that
     * listener's methods.
     */
    public final JsWrapperFlow verifier;

    public AdBlockParser adBlockParser;

    /**
     * Decides whether a blocked ad is closed or gets the verifier's WebView attached, and whether
     * onAdLoaded notifies the presenter.
     */
    public final boolean isFullscreen;

    /**
     * Registered in initFullscreenTimer and unregistered in release.
     */
    public EventListener<Long> fullscreenLimitListener;

    public final BlockListener blockListener = new BlockListener() {
        @Override
        public void onAdBlocked(WeakReference<WebView> webViewWeakReference, Set<AdBlockReason> blockReasons, String landingPage, String creativeId) {
            clearBlockState();
            getEventBus().send(EventType.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            // The referenced WebView is passed as the ad object, as in onBlockReasons; it may be
            // null once collected.
            notifyBlockReasons(webViewWeakReference.get(), blockReasons, new HashSet<>(), landingPage, creativeId);
        }

        @Override
        public void onBlockReasons(WeakReference<WebView> webViewWeakReference, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String landingPage, String creativeId) {
            notifyBlockReasons(webViewWeakReference.get(), blockReasons, reportReasons, landingPage, creativeId);
        }

        // The verifier consults these to see whether verifyAd has already recorded a reported or a
        // blocked result.
        @Override
        public boolean hasReportedAd() {
            return reportedAd != null;
        }

        @Override
        public boolean hasBlockedAd() {
            return blockedAd != null;
        }

        // Calls clearAdState, as verifyAd does when it blocks an ad.
        @Override
        public void onReportRequested() {
            clearAdState();
        }

        @Override
        public void onAdTypeExtracted() {
            getEventBus().send(EventType.ON_AD_TYPE_EXTRACTED, getAdType());
        }
    };

    /**
     * Hold the first blocking and the first reporting check result kept by verifyAd; release
     * resets both to null.
     */
    public AdCheckResult blockedAd = null;
    public AdCheckResult reportedAd = null;
    /**
     * Starts as UNKNOWN and collects reasons and state changes from verifyAd; getAdResult merges
     * it with the verifier's result.
     */
    public AdResult adResult;

    public abstract void initVerification(Object ad, VerificationInfo verificationInfo);
    public abstract Object getAdMarkup(Object ad);
    public abstract Object extractAdData(Object ad, String markup);
    public abstract JSONObject parseAdJson(Object adData);

    /**
     * initFullscreenTimer runs before adFormat is set and uses the event bus from the super
     * constructor. A null ad data in params gives the verifier a null data ref.
     */
    public MediationAdapterBase(final AdNetworkParams params, FeatureManager featureManager, boolean isFullscreen) {
        super(params, featureManager);
        this.isFullscreen = isFullscreen;
        initFullscreenTimer();
        adFormat = featureManager.getParams().getAdFormat();
        adBlockParser = new AdBlockParser();
        verifier = new JsWrapperFlow(blockListener, adFormat, params.getAdSpot().getPlacementId(), params.getAdData() != null ? params.getAdData().getAdDataRef() : null, adBlockParser,false);
        adResult = new AdResult(AdStateResult.UNKNOWN);

    }


    /**
     * Handles the fullscreen duration-limit event. It resets the verifier, tells the presenter,
     * sends a force-close block event and reports that single reason with a null landing page and
     * creative id, requesting markup with a null ad. Returns Unit because it serves as the
     * listener's Kotlin function.
     */
    public Unit onFullscreenLimitExceeded(Long limit) {
        verifier.reset();

        adPresenter.onFullscreenLimitExceeded(limit.longValue());
        getEventBus().send(EventType.ON_AD_BLOCKED, AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        Set<AdBlockReason> blockReasonSet = new HashSet<>();
        blockReasonSet.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        if (getAdSource().getAdConfig() != null) {
            getAdSource().getAdConfig().report(getAdSource().getAdSpot().getPlacementId(), adFormat, adCallback.getAdSdk(), adCallback.getMarkup(null), adCallback.getAdUnitId(), getAdSource().getCreativeId(), getAdSource().getVastXml(), blockReasonSet, new HashSet<>(), null, null);
        }
        return Unit.INSTANCE;
    }

    /**
     * The primary format is NATIVE whatever adFormat is, and the session version comes from the
     * callback's mediation SDK.
     */
    public final AdSession createSession(String adUnitId) {
        AdSession session = new AdSession(adUnitId, adCallback.getAdSdk());
        session.setFormat(adFormat);
        session.setPrimaryFormat(AdFormat.NATIVE);
        session.setPlacementId(adCallback.getNetworkName());
        session.setVersion(adCallback.getMediationSdk());
        return session;
    }


    @Override
    public void release() {
        // Clearing the blocked and reported results lets a later verifyAd start fresh, and
        // unregistering the listener stops limit events from reaching this instance.
        adPresenter.release();
        adCallback.release();
        verifier.release();
        if (adBlockParser != null) {
            adBlockParser.clear();
            adBlockParser = null;
        }
        adResult.releaseResources();
        getEventBus().unregister(fullscreenLimitListener);
        fullscreenLimitListener = null;
        blockedAd = null;
        reportedAd = null;

        super.release();
    }

    @Override
    public void onAdDisplayed(Object ad) {
        // Banners skip the whole display path, including the super call.
        if (adFormat == AdFormat.BANNER) return;
        super.onAdDisplayed(ad);
        Object adData = getAdMarkup(ad);
        // The callback gets the markup even when it is null; only non-null data goes on to the
        // presenter and to verification.
        adCallback.onAdLoaded(adData);
        if (adData != null) {
            reportAdData(ad, adData);
        }
    }

    public final void reportAdData(Object ad, Object adData) {
        // The same parsed JSON goes to the presenter first and then to verifyAd.
        JSONObject adJson = parseAdJson(adData);
        adPresenter.reportAdData(ad, adJson);
        verifyAd(ad, adJson);
    }

    public final void notifyBlockReasons(Object ad, Set<AdBlockReason> blockReasons, Set<AdBlockReason> reportReasons, String landingPage, String creativeId) {
        // Nothing is reported when both reason sets are empty, such as empty sets sent by the
        // verifier.
        if (blockReasons.isEmpty() && reportReasons.isEmpty()) {
            return;
        }
        if (getAdSource().getAdConfig() != null) {
            getAdSource().getAdConfig().report(getAdSource().getAdSpot().getPlacementId(), adFormat, adCallback.getAdSdk(), adCallback.getMarkup(ad), adCallback.getAdUnitId(), getAdSource().getCreativeId(), getAdSource().getVastXml(), blockReasons, reportReasons, landingPage, creativeId);
        }
    }

    /**
     * Runs the parser checks on the ad JSON and, when the ad source has a data ref, on that ref
     * too. An empty result set marks the ad VERIFIED and reports it; otherwise check(false) sorts
     * each result into block or report reasons. Once blockedAd is held, later calls return at
     * once.
     */
    public final void verifyAd(Object ad, JSONObject adJson) {
        if (blockedAd != null) return;
        boolean wasBlockedBeforeExtraction = blockedAd != null;
        boolean wasReportedBeforeExtraction = reportedAd != null;

        // Unverifiable ads leave adResult and both recorded results untouched.
        if (!adCallback.isVerifiable()) return;

        try {
            Set<AdCheckResult> adCheckResults = adBlockParser.getCheckResults(adJson);
            if (getAdSource().getAdData() != null && getAdSource().getAdData().getAdDataRef() != null) {
                adCheckResults.add(adBlockParser.getCheckResult(getAdSource().getAdData().getAdDataRef()));
            }
            if (adCheckResults.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getAdSource().getAdConfig() != null) {
                    getAdSource().getAdConfig().report(getAdSource().getAdSpot().getPlacementId(), adFormat, adCallback.getAdSdk(), getAdSource().getAdSpot().getAdUnitId(), getAdSource().getVastXml(), getAdSource().getCreativeId());
                }
                return;
            }
            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportReasons = new HashSet<>();
            String creativeId = null, landingPage = null;

            // Results come from a HashSet, so when several results block or report, iteration
            // order decides which becomes blockedAd or reportedAd and which landing page and
            // creative id are kept. Outcomes other than these two cases are ignored. Example: one
            // BLOCK_AND_SEND with reason A and one REPORT_AND_SEND with reason B give the block
            // set {A} and the report set {B}, so the ad is handled as blocked and the report step
            // below also runs.
            for (AdCheckResult adCheckResult : adCheckResults) {
                switch (adCheckResult.check(false)) {
                    case BLOCK_AND_SEND:
                        if (blockedAd == null) blockedAd = adCheckResult;
                        blockReasons.add(adCheckResult.getBlockReason());

                        if (TextUtils.isEmpty(landingPage))
                            landingPage = adCheckResult.getLandingPage();
                        if (TextUtils.isEmpty(creativeId))
                            creativeId = adCheckResult.getCreativeId();
                        break;
                    case REPORT_AND_SEND:
                        if (reportedAd == null) reportedAd = adCheckResult;
                        reportReasons.add(adCheckResult.getBlockReason());
                        break;
                }
            }
            adResult.blockReasons.addAll(blockReasons);
            adResult.reportReasons.addAll(reportReasons);

            // With only report reasons the ad still counts as verified, and the REPORTED step
            // below may follow.
            if (blockReasons.isEmpty()) {
                adResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
                if (getAdSource().getAdConfig() != null) {
                    getAdSource().getAdConfig().report(getAdSource().getAdSpot().getPlacementId(), adFormat, adCallback.getAdSdk(), getAdSource().getAdSpot().getAdUnitId(), getAdSource().getVastXml(), getAdSource().getCreativeId());
                }
            } else {
                if (!wasBlockedBeforeExtraction) {
                    // The presenter gets the first blocking result, with the block flag set.
                    adPresenter.reportBlocked(ad, adJson, blockedAd, true, false);
                }
                clearAdState();

                adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);

                adCallback.markBlocked();
                // Fullscreen ads are closed, and other ads hand the verifier's WebView to the
                // presenter. The verifier is reset and the block state cleared before the block
                // event is sent.
                if (isFullscreen) {
                    adPresenter.closeFullscreen();
                } else {
                    adPresenter.attachWebView(new WeakReference<>(verifier.getWebView()));
                }
                verifier.reset();
                clearBlockState();
                getEventBus().send(EventType.ON_AD_BLOCKED, blockReasons.toArray(new AdBlockReason[blockReasons.size()]));
            }
            if (!reportReasons.isEmpty()) {
                // The reported ad is sent only if nothing was reported before this call.
                if (!wasReportedBeforeExtraction && reportedAd != null) {
                    adPresenter.reportBlocked(ad, adJson, reportedAd, false, false);
                }
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
            }

            // Both reason sets and the first non-empty landing page and creative id go into the
            // config report.
            notifyBlockReasons(ad, blockReasons, reportReasons, landingPage, creativeId);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }


    /**
     * setupVerification assigns a new AdPresenter, so after this call adPresenter is the one built
     * there, not any presenter set by initVerification.
     */
    public void onAdReady(Object ad, VerificationInfo verificationInfo, VerificationConfig verificationConfig) {
        initVerification(ad, verificationInfo);
        setupVerification(verificationInfo.getAdUnitId(), verificationConfig);
    }

    public final void setupVerification(String adUnitId, VerificationConfig verificationConfig) {
        // The VAST flag is true whenever the ad source holds any VAST XML.
        adPresenter = new AdPresenter(createSession(adUnitId), adCallback, verificationConfig, adFormat, getAdSource().getAdSpot().getPlacementId(), getEventBus(), getAdSource().getVastXml() != null, getAdInfo().isMraidEnabled(), getAdSource().getAdSpot().getSpotKey());
        adPresenter.setupVerification(adUnitId, adCallback, adCallback.getAdListenerType(), verificationConfig);
        // Attaching the callback and the presenter lets verifier findings reach both.
        verifier.attachPresenter(adCallback, adPresenter);
    }

    @Override
    public void pause() {
        adPresenter.pause();
    }


    @Override
    public void onResume(Activity activity) {
        adCallback.attachActivity(activity);
        super.onResume(activity);
    }

    @Override
    public AdResult getAdResult() {
        return adResult.merge(verifier.getAdResult());
    }

    @Override
    public AdSdk getAdSdk() {
        return adCallback.getAdSdk();
    }

    @Override
    public void onAdClicked() {
        adPresenter.onAdClicked();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Only fullscreen ads notify the presenter of the load, while the verifier is told in
        // every case.
        if (isFullscreen) {
            adPresenter.onAdLoaded();
        }
        verifier.onAdLoaded();
        // Extraction is called with null markup. When it yields no data, the ad is reported as
        // validated on display instead of being checked now.
        Object extractedAdData = extractAdData(ad, null);
        adCallback.onAdLoaded(extractedAdData);
        if (extractedAdData != null) {
            reportAdData(ad, extractedAdData);
        } else {
            if (getAdSource().getAdConfig() != null) {
                getAdSource().getAdConfig().report(getAdSource().getAdSpot().getPlacementId(), adFormat, adCallback.getAdSdk(), getAdSource().getAdSpot().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getAdSource().getVastXml(), getAdSource().getCreativeId());
            }
        }
    }

    public AdContentType getAdType() {
        return adCallback.getAdContentType();
    }

    @Override
    public void onStop() {

    }

    public final void initFullscreenTimer() {
        // The listener's handler runs onFullscreenLimitExceeded, which needs adPresenter and
        // adCallback to be set.
        fullscreenLimitListener = new EventListener<>(EventType.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onFullscreenLimitExceeded);
        getEventBus().register(fullscreenLimitListener);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }
}
