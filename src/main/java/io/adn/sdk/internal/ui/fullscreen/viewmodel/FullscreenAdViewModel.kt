package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context
import io.voodoo.adn.sdk.internal.core.ad.composite.helpers.CompositeAdParser
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeControllerList
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdCreativeModel
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdModel
import io.voodoo.adn.sdk.internal.core.ad.composite.tracker.CompositeAdTracker
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.FullscreenAdData
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CompositeFullscreenAdControllerImpl(
    private val context: Context,
    private val data: FullscreenAdData,
    private val externalLinkHandler: ExternalLinkHandler = ExternalLinkHandler(context),
    private val parser: CompositeAdParser = CompositeAdParser(),
    private val tracker: CompositeAdTracker = CompositeAdTracker(),
    internal val creativeControllers: CompositeAdCreativeControllerList = CompositeAdCreativeControllerList(),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : CompositeFullscreenAdController,
    CompositeAdCreativeInteractor,
    CompositeFullscreenAdInteractor {

    /**
     * The shared flow has no replay or buffer, so events emitted with no active collector are
     * lost.
     */
    override val event: Flow<CompositeFullscreenAdEvent>
        get() = _event
    private val _event: MutableSharedFlow<CompositeFullscreenAdEvent> =
        MutableSharedFlow()

    private var currentCreativeIndex: Int = 0

    private var ad: CompositeAdModel? = null
    private var render: CompositeFullscreenAdRenderer? = null

    private var impressionTracked: Boolean = false
    private var clickTracked: Boolean = false

    override suspend fun load(): Result<Unit, String> {
        val adMarkUp = data.adm
        // Parsing runs on the IO dispatcher; any parse failure becomes a single "ParsingError".
        return when (val compositeAd = withContext(Dispatchers.IO) { parser.invoke(adMarkUp) }) {
            is Result.Failure -> Result.Failure(error = "ParsingError")
            is Result.Success -> loadAdCreatives(compositeAd.value)
        }
    }

    override fun attachRender(adRender: CompositeFullscreenAdRenderer) {
        // The renderer is initialised before it is stored, so showCreative never sees an
        // uninitialised renderer.
        adRender.init(config = CompositeAdConfig.from(data), interactor = this)
        this.render = adRender
    }

    override fun adOrientation(): Int? {
        return data.adOrientation?.value
    }

    /**
     * Only the main creative's state decides readiness; secondary creatives may still be loading.
     */
    override fun canShow(): Boolean {
        val creativeState = creativeControllers.mainCreative()?.renderingState()
        return creativeState == RenderState.SUCCESS
    }

    override suspend fun show() {
        val result = showCreative(currentCreativeIndex)
        if (result is ShowResult.Success) {
            onAdShown()
        }
    }

    override fun onCloseClick() {
        onCreativeClose()
    }

    override fun onCreativeClose() {
        // Closing moves on to the next creative; the index advances only when that creative exists
        // and a renderer is attached, otherwise the whole ad is dismissed.
        val result = showCreative(currentCreativeIndex + 1)
        if (result is ShowResult.Success) {
            currentCreativeIndex++
            onEvent(CompositeFullscreenAdEvent.AdTransition(newState = result.renderState))
        } else {
            onEvent(CompositeFullscreenAdEvent.Dismiss)
        }
    }

    override fun onPrivacyClick() {
        externalLinkHandler.open(data.privacyUrl)
    }

    override fun onCreativeClick(assetType: AssetType) {
        onAdClicked(from = assetType)
    }

    private suspend fun loadAdCreatives(compositeAd: CompositeAdModel): Result<Unit, String> {
        this.ad = compositeAd
        creativeControllers.build(context, ad = compositeAd, interactor = this)
        val mainController = creativeControllers.mainCreative()
        // With no main creative there is nothing to show, so loading fails without touching the
        // secondary creatives.
        val mainCreativeResult = mainController?.load() ?: return Result.Failure(error = "NoCreativeError")
        if (mainCreativeResult is Result.Success) {
            val secondaryControllers = creativeControllers.secondaryCreatives()
            // Secondary creatives start loading only after the main one succeeds, and are not
            // awaited, so load() returns on the main creative's result alone.
            secondaryControllers.forEach { it.loadAsync() }
        }
        return mainCreativeResult
    }

    private fun showCreative(index: Int): ShowResult {
        val creativeController = creativeControllers.getAt(index)
        val creativeRender = render
        if (creativeController != null && creativeRender != null) {
            // The launched block runs after this returns, so the Success state below is read
            // before the creative view is attached or shown.
            scope.launch {
                creativeRender.attachCreative(
                    creativeView = creativeController.adView(),
                    creativeIndex = index,
                )
                creativeController.show()
                // The previous creative is destroyed only after the new one is attached and shown,
                // so the screen never goes blank during a transition.
                val controller = creativeControllers.previous(index)
                controller?.destroy()
            }
            return ShowResult.Success(renderState = creativeController.renderingState())
        }
        return ShowResult.Failed
    }

    private fun onAdShown() {
        val ad = this.ad ?: return
        val impressionTracking = ad.impressionTracking
        // An impression is reported at most once; a failed track leaves the flag false so a later
        // show can retry it.
        if (impressionTracking != null && !impressionTracked) {
            val tracked = tracker.track(urls = impressionTracking)
            if (tracked) {
                impressionTracked = true
                onEvent(CompositeFullscreenAdEvent.Impression)
            }
        }
    }

    private fun onAdClicked(from: AssetType) {
        val ad = ad ?: return
        // Click data comes from the creative currently on screen, so clicks after a transition use
        // that creative's trackers and URL.
        val creative: CompositeAdCreativeModel = ad.creativeAt(index = currentCreativeIndex) ?: return
        // Click trackers fire only on the first successful track, but every click still emits
        // ClickThrough and opens the click-through URL.
        if (!clickTracked) {
            val tracked = tracker.track(urls = creative.clickTrackers)
            if (tracked) {
                clickTracked = true
            }
        }
        render?.forceClickSizeRatioAfterClick()
        onEvent(CompositeFullscreenAdEvent.ClickThrough(from = from))
        externalLinkHandler.open(url = creative.clickThroughUrl)
    }

    /**
     * Emission is launched on the controller scope, so after destroy() cancels it no further
     * events are sent.
     */
    private fun onEvent(event: CompositeFullscreenAdEvent) = scope.launch {
        _event.emit(event)
    }

    override fun destroy() {
        // Errors during teardown are swallowed so that destroy() never throws.
        runCatching {
            scope.cancel()
            ad = null
            currentCreativeIndex = 0
            creativeControllers.destroy()
            render?.destroy()
        }
    }

    private sealed class ShowResult {
        data class Success(val renderState: RenderState) : ShowResult()
        data object Failed : ShowResult()
    }
}
