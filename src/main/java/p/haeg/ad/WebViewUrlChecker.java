/*
 * Checks URLs and ad content seen in a WebView against an AdRuleEngine, and tells an AdWebListener
 * when an ad should be blocked or reported. URLs arrive as a set (blockUrls) or as a JSON array of
 * objects with "url" and optional "type" and "args" (processJsonUrls). Both routes end in
 * processUrlArray, which skips URLs already in seenUrls, checks the rest and collects block and
 * report reasons into adResult. processAd checks whole ad content once. State carries across
 * calls: seenUrls and handledUrls drop repeated work, and once blockAd is set every later check is
 * skipped. reset() drops the listener and the engine, while release() releases the engine but
 * keeps both references.
 */
package p.haeg.ad;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUrlChecker {

    /**
     * URLs the engine gave a BLOCK_ONLY, BLOCK_AND_SEND or REPORT_AND_SEND result. Later passes
     * count them as an update without checking them again.
     */
    public final UrlSet<String> handledUrls = new UrlSet<>();
    /**
     * URLs that passed the unseen filter in processUrlArray. Both blockUrls and processUrlArray
     * use it to drop repeats.
     */
    public UrlSet<String> seenUrls = new UrlSet<>();

    public AdRuleEngine ruleEngine;

    /**
     * The last HTML taken from an "amazon" entry, which sendHtml forwards to the listener.
     */
    public String html;

    /**
     * Gathers block and report reasons and the ad state over all calls. release and reset free its
     * resources but keep the object.
     */
    public AdResult adResult = new AdResult(AdStateResult.UNKNOWN);
    /**
     * The first BLOCK_AND_SEND result. Once it is non-null, every entry point treats the ad as
     * handled and runs no more checks.
     */
    public AdCheckResult blockAd = null;
    /**
     * The first report result. processUrlArray notes whether it was already set so that a report
     * is not sent twice.
     */
    public AdCheckResult reportAd = null;
    public AdWebListener listener;
    /**
     * Set by processAd and cleared only by reset.
     */
    public boolean processing = false;


    public WebViewUrlChecker(AdRuleEngine ruleEngine, AdWebListener listener) {
        // A null engine is replaced by a default one, so ruleEngine stays non-null until reset().
        this.ruleEngine = ruleEngine != null ? ruleEngine : new AdRuleEngine();
        this.listener = listener;
    }

    public AdResult getAdResult() {
        return adResult;
    }

    public void release() {
        handledUrls.clear();
        seenUrls.clear();
        if (ruleEngine != null) {
            ruleEngine.release();
        }
        adResult.releaseResources();
    }

    public void reset() {
        // Unlike release, this drops the listener and the engine, so later checks stop before
        // running. blockAd and reportAd are left unchanged.
        listener = null;
        handledUrls.clear();
        seenUrls.clear();
        if (ruleEngine != null) {
            ruleEngine.clear();
            ruleEngine = null;
        }
        processing = false;
        adResult.releaseResources();
    }

    public boolean blockUrls(WeakReference<WebView> webviewReference, Set<String> originUrls) {
        // Returns true without checking when the ad is already blocked, whether here or according
        // to the listener.
        if (blockAd == null && (listener == null || !listener.isBlocked())) {
            // Example: an empty set or a collected WebView gives false.
            if (webviewReference == null || webviewReference.get() == null || originUrls == null || originUrls.isEmpty()) {
                return false;
            }
            Set<String> newUrls = new HashSet<>(originUrls);
            // Example: origin {a, b} with a already seen leaves {b}. If every URL was seen, the
            // method returns false.
            newUrls.removeAll(seenUrls.toSet());
            if (newUrls.isEmpty()) {
                return false;
            }
            try {
                // Each URL becomes {"url": ...} with no type, the shape processUrlArray reads.
                JSONArray jsonArray = new JSONArray();
                for (String url : newUrls) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("url", url);
                    jsonArray.put(jsonObject);
                }
                return processUrlArray(webviewReference, jsonArray);
            } catch (JSONException ignored) {

            }
        } else {
            return true;
        }

        // Reached only when building the JSON throws.
        return false;
    }

    public final void sendHtml(WeakReference<WebView> webviewReference) {
        if (!TextUtils.isEmpty(html) && listener != null) {
            listener.sendHtmlContent(webviewReference, html);
        }
    }

    public void processJsonUrls(WeakReference<WebView> webView, String jsonString) {
        // jsonString must not be null. A string starting with "null" is ignored.
        if (webView != null && !jsonString.startsWith("null") && blockAd == null && (listener == null || !listener.isBlocked())) {
            try {
                // Malformed JSON is dropped without logging, and the result of processUrlArray is
                // discarded.
                JSONArray jsonArray = new JSONArray(jsonString);
                processUrlArray(webView, jsonArray);
            } catch (JSONException ignored) {
            }
        }
    }

    public void processAd(WeakReference<WebView> webviewReference, AdContent adContent) {
        // The processing flag lets this method run its check at most once per checker; after
        // reset() the engine is null and nothing is checked.
        if (!processing && ruleEngine != null && blockAd == null && webviewReference != null && webviewReference.get() != null && (listener == null || !listener.isBlocked())) {
            // Set before the check, so an invalid result or an early return still uses up the
            // single run.
            processing = true;
            AdCheckResult result = ruleEngine.checkAd(adContent);
            // An invalid result ends the call with processing still true, so no further content is
            // checked until reset().
            if (!result.isValid()) {
                return;
            }
            List<AdCheckResult> res = new ArrayList<>();
            res.add(result);
            // Only BLOCK_AND_SEND and REPORT_AND_SEND act here; other actions, such as BLOCK_ONLY,
            // do nothing.
            switch (result.getAction()) {
                case BLOCK_AND_SEND:
                    if (blockAd == null) {
                        blockAd = result;
                    }
                    // The reason is stored even without a listener, so a later URL pass still
                    // sends it along with its own.
                    adResult.blockReasons.add(result.getReason());

                    if (listener == null) {
                        return;
                    }
                    // The state becomes BLOCKED only inside this task, after the listener has
                    // handled sendBlock. The task reads listener again because reset() can set it
                    // to null.
                    listener.sendBlock(webviewReference, res, new TaskRunner(() -> {
                        if (listener == null) {
                            return;
                        }
                        if (!adResult.blockReasons.isEmpty()) {
                            listener.clear();
                            adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                            listener.sendBlockReasons(webviewReference, adResult.blockReasons, null, null);
                        }
                    }));
                    break;
                case REPORT_AND_SEND:
                    if (reportAd == null) {
                        reportAd = result;
                    }
                    adResult.reportReasons.add(result.getReason());
                    // Unlike the block path, the REPORTED state is set at once.
                    adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);

                    if (listener == null) {
                        return;
                    }
                    listener.sendReport(webviewReference, res, false, false);
                    // Sends all gathered reasons of both kinds, including block reasons from
                    // earlier URL passes.
                    listener.sendBlockAndReport(webviewReference, adResult.blockReasons, adResult.reportReasons, null, null);
                    break;
            }
        }
    }

    public boolean processUrlArray(WeakReference<WebView> webView, JSONArray jsonArray) {
        // An ad that is already blocked counts as handled
        if (blockAd != null || listener != null && listener.isBlocked()) {
            return true;
        }
        // Noted before this pass, because reportAd may be set during it, and a report found now
        // must still be sent once.
        boolean wasReportedBefore = reportAd != null;
        // An empty array returns false.
        if (webView == null || webView.get() == null || jsonArray.length() < 1) {
            return false;
        }

        boolean hasUpdate = false;

        try {
            Set<String> unseenUrls = new HashSet<>();
            JSONArray newUrls = new JSONArray();

            // First pass: keeps only entries whose URL is not yet in seenUrls.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject urlObj = jsonArray.getJSONObject(i);
                String url = urlObj.optString("url");
                String type = urlObj.optString("type", "");

                if (type.equalsIgnoreCase("amazon")) {
                    // Amazon entries carry their HTML in "args"; the URLs inside it are checked as well
                    try {
                        JSONObject objArgs = new JSONObject(urlObj.getString("args"));
                        String html = objArgs.optString("html");
                        this.html = html;
                        // Only URLs on the registry's allowed domains are taken from the HTML.
                        List<String> urls = UrlUtils.extractUrls(html, AdapterRegistry.getInstance().getAllowedDomains());
                        for (String url1 : urls) {
                            if (!seenUrls.contains(url1)) {
                                unseenUrls.add(url1);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("url", url1);
                                newUrls.put(jsonObject);
                            }
                        }
                        // The amazon entry is added after the URLs taken from its HTML. Its own
                        // URL is never added to unseenUrls, so an entry whose HTML has no unseen
                        // URLs yields false.
                        newUrls.put(urlObj);
                    } catch (JSONException e1) {
                        // A bad "args" value drops this entry and its URLs, but the loop goes on.
                        ErrorLogger.log(e1);
                    }
                } else if (!seenUrls.contains(url)) {
                    unseenUrls.add(url);
                    newUrls.put(urlObj);
                }
            }

            // Example: [{"url":"a"}] with a already seen returns false, and nothing is checked.
            if (unseenUrls.isEmpty()) {
                return false;
            }

            // Marked seen before checking, so later calls skip these URLs even if this pass
            // returns early.
            seenUrls.addAll(unseenUrls);

            Set<AdBlockReason> blockReasons = new HashSet<>();
            Set<AdBlockReason> reportReasons = new HashSet<>();
            List<AdCheckResult> blockList = new ArrayList<>();
            List<AdCheckResult> reportList = new ArrayList<>();

            String adId = null;
            String adName = null;
            boolean hasSent = false;

            // Second pass, in array order, so URLs taken from an entry's HTML are checked before
            // the "amazon" entry itself.
            for (int i = 0; i < newUrls.length(); i++) {
                JSONObject urlObj = newUrls.getJSONObject(i);
                String url = urlObj.optString("url");
                String type = urlObj.optString("type");

                // A URL already acted on counts as an update without a new check.
                if (handledUrls.contains(url)) {
                    hasUpdate = true;
                    continue;
                }

                // After reset() the pass stops here and returns false, even if earlier entries
                // were updated, and the reasons gathered so far are not stored.
                if (ruleEngine == null) {
                    return false;
                }

                // When there is no type, null is passed rather than "".
                AdCheckResult result = ruleEngine.checkUrl(url, urlObj.optString("type", null));
                // Any other action leaves the URL out of handledUrls.
                switch (result.getAction()) {
                    // Blocks without a block send to the listener. hasSent triggers onAdSent
                    // below, unless a BLOCK_AND_SEND result in the same pass returns first.
                    case BLOCK_ONLY:
                        handledUrls.add(url);
                        // adId and adName keep the first non-empty value found among this pass's
                        // results.
                        if (TextUtils.isEmpty(adId)) {
                            adId = result.getAdId();
                        }

                        if (TextUtils.isEmpty(adName)) {
                            adName = result.getAdName();
                        }
                        hasUpdate = true;
                        hasSent = true;
                        break;

                    case BLOCK_AND_SEND:
                        if (blockAd == null) {
                            blockAd = result;
                        }

                        handledUrls.add(url);
                        blockList.add(result);
                        blockReasons.add(result.getReason());
                        hasUpdate = true;

                        if (TextUtils.isEmpty(adId)) {
                            adId = result.getAdId();
                        }

                        if (TextUtils.isEmpty(adName)) {
                            adName = result.getAdName();
                        }
                        break;

                    case REPORT_AND_SEND:
                        if (reportAd == null) {
                            reportAd = result;
                        }

                        handledUrls.add(url);
                        reportReasons.add(result.getReason());
                        reportList.add(result);
                        if (TextUtils.isEmpty(adId)) {
                            adId = result.getAdId();
                        }

                        if (TextUtils.isEmpty(adName)) {
                            adName = result.getAdName();
                            break;
                        }
                        break;
                }

                // Type hooks run for every checked entry, whatever the action.
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("autoplay")) {
                        if (listener != null) {
                            listener.sendAutoplay(url);
                        }
                    } else if (type.equalsIgnoreCase("amazon")) {
                        sendHtml(webView);
                    }
                }
            }

            // With no listener, this pass's reasons are never added to adResult.
            if (listener == null) {
                return hasUpdate;
            }

            // Reasons are stored before any listener callback runs.
            adResult.blockReasons.addAll(blockReasons);
            adResult.reportReasons.addAll(reportReasons);

            if (!blockList.isEmpty()) {
                String finalAdId = adId;
                String finalAdName = adName;
                boolean finalWasReportedBefore = wasReportedBefore;
                // The BLOCKED state and the block reasons are applied inside the task, after the
                // listener handles sendBlock. The method then returns at once, skipping onAdSent
                // and the report send below.
                listener.sendBlock(webView, blockList, new TaskRunner(() -> {
                    if (listener == null) {
                        return;
                    }
                    if (!blockReasons.isEmpty()) {
                        listener.clear();
                        adResult.changeAdStateIfNeeded(AdStateResult.BLOCKED);
                        listener.sendBlockReasons(webView, blockReasons, finalAdId, finalAdName);
                    } else if (!reportList.isEmpty()) {
                        if (!finalWasReportedBefore && !listener.isReported()) {
                            listener.sendReport(webView, reportList, false, false);
                        }
                        adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                        listener.sendBlockAndReport(webView, blockReasons, reportReasons, finalAdId, finalAdName);
                    }
                }));
                return hasUpdate;
            } else if (!reportList.isEmpty()) {
                // Reports only: the state becomes REPORTED now, and the report goes out only if
                // neither this checker nor the listener has reported before.
                adResult.changeAdStateIfNeeded(AdStateResult.REPORTED);
                if (!wasReportedBefore && !listener.isReported()) {
                    listener.sendReport(webView, reportList, false, false);
                }
            }

            if (hasSent) {
                listener.onAdSent(webView);
            }

            // Sends reasons of both kinds whenever this pass found a report reason.
            if (!reportReasons.isEmpty()) {
                listener.sendBlockAndReport(webView, blockReasons, reportReasons, adId, adName);
            }

            return hasUpdate;

        } catch (JSONException e) {
            // A JSON error partway through returns the hasUpdate reached so far, and URLs already
            // added to seenUrls stay there.
            ErrorLogger.log(e);
            return hasUpdate;
        }
    }
}
