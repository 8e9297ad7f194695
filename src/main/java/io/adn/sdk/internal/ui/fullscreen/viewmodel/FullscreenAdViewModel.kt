/*
 * Runs a fullscreen ad made of several scenes. It loads the first scene, starts the rest loading
 * in the background, and hands each scene's view to an attached renderer. Each close moves on to
 * the next scene, and once none remain it emits a dismiss event. Calls must come in order: load,
 * then attachRender, then canShow and show, since showing fails while no renderer is set. Events
 * reach observers through a shared flow on the class's own scope, which destroy cancels along with
 * the scenes, the measurement session and the renderer.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementController
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdEvent
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdInteractor
import io.voodoo.adn.sdk.internal.core.fullscreen.composite.CompositeFullscreenAdRenderer
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Shows the scenes of a fullscreen ad one after another: closing a scene moves on to the next,
 * closing the last dismisses the ad.
 */
internal class FullscreenAdViewModel(
    private val ad: FullscreenAdEntity,
    private val sceneViewModels: List<FullscreenSceneViewModel>,
    private val adTracker: AdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adMeasurementController: AdMeasurementController,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : CompositeAdCreativeInteractor,
    CompositeFullscreenAdInteractor {

    val event: Flow<CompositeFullscreenAdEvent>
        get() = _event
    /**
     * With no replay, an event emitted while nothing collects is dropped, not kept for later
     * collectors.
     */
    private val _event: MutableSharedFlow<CompositeFullscreenAdEvent> =
        MutableSharedFlow()

    /**
     * Advances only after the next scene was handed to the renderer, so it always points at an
     * existing scene once show has succeeded.
     */
    private var currentCreativeIndex: Int = 0

    private var render: CompositeFullscreenAdRenderer? = null

    /**
     * Both flags are set only when the tracker reports success, so a failed track is tried again
     * on the next show or click.
     */
    private var impressionTracked: Boolean = false
    private var clickTracked: Boolean = false

    /**
     * The scenes build their views with this context.
     */
    suspend fun load(context: Context): Result<Unit, String> {
        return loadAdCreatives(context)
    }

    fun attachRender(adRender: CompositeFullscreenAdRenderer) {
        // The renderer gets this object as its interactor, so its close, privacy and click
        // callbacks come back into the methods below.
        adRender.init(CompositeAdConfig.from(ad), this)
        this.render = adRender
    }

    fun canShow(): Boolean {
        // Only the first scene decides this; with no scenes the state is null, which does not
        // equal SUCCESS, so the result is false.
        val creativeState = sceneViewModels.firstOrNull()?.renderingState()
        return creativeState == RenderState.SUCCESS
    }

    suspend fun show() {
        // Success means a scene and a renderer were present; the scene's own show runs later in a
        // launched coroutine, yet the impression is tracked right away.
        val result = showCreative(currentCreativeIndex)
        if (result is ShowResult.Success) {
            onAdShown()
        }
    }

    override fun onCloseClick() {
        // A video scene's skip goes through the scene, which tracks it and then closes itself.
        (sceneViewModels.getOrNull(currentCreativeIndex) as? LinearController)?.onSkip() ?: onCreativeClose()
    }

    override fun onCreativeClose() {
        // With three scenes at index 2, showCreative(3) finds no scene and returns Failed, so the
        // ad is dismissed and the index stays at 2.
        val result = showCreative(currentCreativeIndex + 1)
        if (result is ShowResult.Success) {
            currentCreativeIndex++
            onEvent(CompositeFullscreenAdEvent.AdTransition(newState = result.renderState))
        } else {
            onEvent(CompositeFullscreenAdEvent.Dismiss)
        }
    }

    override fun onPrivacyClick() {
        externalLinkNavigator.open(PRIVACY_URL)
    }

    override fun onCreativeClick(assetType: AssetType, url: String?) {
        onAdClicked(from = assetType, url)
    }

    private suspend fun loadAdCreatives(context: Context): Result<Unit, String> {
        sceneViewModels.forEach { it.attach(context, interactor = this) }
        val mainSceneViewModel = sceneViewModels.firstOrNull()
        // An empty scene list fails with "NoCreativeError"; otherwise the first scene's result is
        // returned as is. Every scene is attached before this, whatever the outcome.
        val mainCreativeResult = mainSceneViewModel?.load() ?: return Result.Failure(error = "NoCreativeError")
        if (mainCreativeResult is Result.Success) {
            val secondarySceneViewModels = sceneViewModels.drop(1)
            // These background loads start only after the first scene succeeded, and their outcome
            // does not change the returned result.
            secondarySceneViewModels.forEach { it.loadAsync() }
        }
        return mainCreativeResult
    }

    private fun showCreative(index: Int): ShowResult {
        val sceneViewModel = sceneViewModels.getOrNull(index)
        val creativeRender = render
        if (sceneViewModel != null && creativeRender != null) {
            // The new view is attached and shown before the previous scene is destroyed; at index
            // 0 the lookup of index -1 gives null, so nothing is destroyed.
            scope.launch {
                creativeRender.attachCreative(
                    sceneViewModel.adView(),
                    index,
                )
                sceneViewModel.show()
                if (index == 0) startMeasurement(sceneViewModel)
                sceneViewModels.getOrNull(index - 1)?.destroy()
            }
            // The state is read when this method is called, before the launched block has run.
            return ShowResult.Success(renderState = sceneViewModel.renderingState())
        }
        return ShowResult.Failed
    }

    private fun onAdShown() {
        val impressionTracking = ad.impressionTrackers
        if (!impressionTracked) {
            val tracked = adTracker.track(urls = impressionTracking)
            if (tracked) {
                adMeasurementController.trackImpression()
                impressionTracked = true
                onEvent(CompositeFullscreenAdEvent.Impression)
            }
        }
    }

    /**
     * The measurement session follows the first scene's view.
     */
    private fun startMeasurement(scene: FullscreenSceneViewModel) {
        // The session is created, given the first scene's view, and only then started.
        val sceneType = ad.scenes.first().creativeAnalyticsType()
        adMeasurementController.createAdSession(sceneType)
        adMeasurementController.registerAdSessionView(scene.adView())
        adMeasurementController.startAdSession(sceneType)
    }

    private fun onAdClicked(from: AssetType, url: String?) {
        // Click trackers come from ad.scenes at the current index; when that index has no scene,
        // the click is ignored and no event is emitted.
        val creative: FullscreenAdScene = ad.scenes.getOrNull(currentCreativeIndex) ?: return
        if (!clickTracked) {
            val tracked = adTracker.track(urls = creative.clickTrackers)
            if (tracked) {
                clickTracked = true
            }
        }
        render?.forceClickSizeRatioAfterClick()
        onEvent(CompositeFullscreenAdEvent.ClickThrough(from = from))
        (url ?: creative.clickThroughUrl)?.let { externalLinkNavigator.open(url = it) }
    }

    /**
     * Each event gets its own coroutine, so after destroy cancels the scope, no more events are
     * emitted.
     */
    private fun onEvent(event: CompositeFullscreenAdEvent) = scope.launch {
        _event.emit(event)
    }

    fun destroy() {
        // An exception at any step is swallowed and skips the steps after it.
        runCatching {
            scope.cancel()
            currentCreativeIndex = 0
            sceneViewModels.forEach { it.destroy() }
            adMeasurementController.stopSession()
            render?.destroy()
        }
    }

    private companion object {
        const val PRIVACY_URL = "https://www.adsdk.example/privacy"
    }

    /**
     * Reports only whether a scene and a renderer were available, plus the scene's render state on
     * success.
     */
    private sealed class ShowResult {
        data class Success(val renderState: RenderState) : ShowResult()
        data object Failed : ShowResult()
    }
}
