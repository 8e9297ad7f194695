/*
 * Connects Pangle banner loading to the SDK's ad flow. A successful load clears earlier state,
 * keeps a weak reference to the banner and attaches the interaction listener. It then builds
 * Pangle-tagged ad info and, inside the coroutine scope, wraps everything in a BannerAdWrapper.
 * The wrapper is notified before the publisher's load listener, which is called on the main
 * thread. Load errors go straight to the publisher, and click, dismiss and show events go to the
 * wrapper.
 */
package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleBannerAdapter(
    mediationParams: MediationParams
) : BaseAdapter<PAGBannerAd>(mediationParams) {

    /**
     * The cast throws ClassCastException during construction if the mediation listener is not a
     * PAGBannerAdLoadListener.
     */
    private var loadListener: PAGBannerAdLoadListener = mediationParams.listener as PAGBannerAdLoadListener

    init {
        initialize()
    }

    override val pangleLoadListener: PAGBannerAdLoadListener = object : PAGBannerAdLoadListener {

        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            clearState()
            // The banner is held weakly, so the interaction listener's show event passes null once
            // the banner has been collected.
            bannerRef = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            createAdInfo(
                bannerAd,
                null,
                null
            ).apply {
                adSdk = AdSdk.PANGLE
            }.let {
                // With a null scope no wrapper is built and the publisher never receives this
                // load.
                scope?.launch {
                    callback = BannerAdWrapper(
                        AdNetworkParams(
                            config,
                            it,
                            bannerAd,
                            eventBus,
                            ahListener,
                            extras = null,
                        )
                    )
                    callback.onAdLoaded(bannerAd)
                    // The publisher's listener is notified on the main thread
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(bannerAd)
                    }
                }
            }
        }

        // Errors skip the wrapper and reach the publisher on the calling thread, not switched to
        // main.
        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }

    }

    /**
     * The null-safe calls drop events that arrive before a wrapper has been assigned.
     */
    private val interactionListener = object : PAGBannerAdInteractionListener {

        override fun onAdClicked() {
            callback?.onAdClicked()
        }

        override fun onAdDismissed() {
            callback?.onAdClosed()
        }

        override fun onAdShowed() {
            callback?.onAdShown(bannerRef?.get())
        }

    }

    /**
     * The id falls back to a new Any when no banner is passed, and the tag is the held banner's
     * "tag_id" extra only when it is a String.
     */
    override fun createAdInfo(view: PAGBannerAd?, creativeId: String?, excludedData: Any?) = AdInfo2(
        id = view ?: Any(),
        adSdk = AdSdk.PANGLE,
        adFormat = AdFormat.BANNER,
        tag = bannerRef.get()?.mediaExtraInfo?.get("tag_id") as? String
    )

    override fun onResume() {

    }

    override fun onDestroy() {

    }

}
