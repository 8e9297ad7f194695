/*
 * Adapts one ad object, held only through a WeakReference passed to the base class at
 * construction, to the BaseAdAdapter and AdAdapterCallback contracts. Most overrides delegate to
 * either the AdDataExtractor or the AdInfo2 mediator data. Release runs the base release first,
 * then calls into both.
 */
package p.haeg.ad

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkAdapter(
    adObject: Any,
    classNameList: MutableList<String?>?,
    private val adFormat: AdFormat,
    val mediatorExtraData: AdInfo2,
    var extractor: AdDataExtractor,
    eventBus: EventBus
) : BaseAdAdapter(classNameList, eventBus), AdAdapterCallback {

    init {
        attachAd(WeakReference(adObject))
    }

    override fun release() {
        super.release()
        extractor.k()
        mediatorExtraData.l()
    }

    override fun m() = null

    override fun getAdUnitId() = mediatorExtraData.d()

    override fun q() = mediatorExtraData.i()

    override fun getAdSdk() = AdSdk.MYTARGET

    override fun a(adObject: Any?) = extractor.e()

    /**
     * Hands the extractor the reference from s(), not the callback argument, and does nothing when
     * s() yields null.
     */
    override fun onAdLoaded(adObject: Any?) {
        s()?.let { reference ->
            extractor.a(reference)
        }
    }

    override fun l() = extractor.h()

    override fun b() = null

    override fun j() = extractor

    /**
     * Yields null when the mediator's view is not a ViewGroup.
     */
    override fun getParentView() = mediatorExtraData.h() as? ViewGroup

    override fun e() {
        extractor.b()
    }

    override fun o() = mediatorExtraData.e()

    override fun k() = extractor.f()

    override fun h() = null

    override fun f() = extractor.d()

    override fun p() = mediatorExtraData.a(adFormat)
}
