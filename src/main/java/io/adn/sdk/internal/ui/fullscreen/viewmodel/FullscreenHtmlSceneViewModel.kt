/*
 * Renders an HTML fullscreen scene through an MRAID interstitial controller and adapts it to the
 * FullscreenSceneViewModel contract. attach must run first, because it creates the controller that
 * load, show and adView use, and it forwards the controller's click-through and dismiss events to
 * the interactor. load moves renderState from NONE to PROGRESS and then to the state mapped from
 * the controller's result, which renderingState reports. destroy resets that state, cancels the
 * scope (ending event collection and any load started by loadAsync) and releases the controller.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import android.view.View
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidPlacementType
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdController
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdControllerEvent
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdControllerImpl
import io.voodoo.adn.sdk.internal.core.ad.mraid.render.MraidAdLoadOption
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.model.toRenderState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class FullscreenHtmlSceneViewModel(
    private val creative: FullscreenAdScene.Html,
    private val promotedApp: String?,
    private val sceneLoader: FullscreenAdSceneLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenSceneViewModel {

    /**
     * Read by renderingState, so a caller polling after loadAsync sees PROGRESS until the
     * controller's load returns.
     */
    private var renderState: RenderState = RenderState.NONE
    /**
     * Set only in attach; calling load, show or adView before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: MraidAdController

    override fun attach(context: Context, interactor: CompositeAdCreativeInteractor) {
        controller = MraidAdControllerImpl(context, MraidPlacementType.Interstitial)
        // Collection starts once attached and runs until destroy cancels the scope.
        controller.event.onEach { event ->
            when (event) {
                is MraidAdControllerEvent.ClickThrough -> interactor.onCreativeClick(
                    AssetType.COMPOSITE_AD_MRAID, event.url
                )

                // A dismiss from the creative is reported as a close of the whole creative, not as
                // a click.
                MraidAdControllerEvent.Dismiss -> interactor.onCreativeClose()

                else -> {}
            }
        }.launchIn(scope)
    }

    override suspend fun load(): Result<Unit, String> {
        renderState = RenderState.PROGRESS
        // Suspends until the controller finishes loading the HTML content; if the scope is
        // cancelled meanwhile, the lines below do not run and renderState keeps whatever destroy
        // set.
        val loadResult = controller.load(creative.content, MraidAdLoadOption.AttachToRoot)
        renderState = loadResult.toRenderState()
        return loadResult
    }

    override fun loadAsync() {
        // Once destroy has cancelled the scope, this launch never runs its body, so loading after
        // destroy does nothing.
        scope.launch {
            load()
        }
    }

    override fun renderingState(): RenderState {
        return renderState
    }

    override suspend fun show() {
        controller.show()
    }

    override fun adView(): View {
        return controller.adView()
    }

    override fun destroy() {
        renderState = RenderState.NONE
        scope.cancel()
        // The guard lets destroy run even when attach was never called.
        if (::controller.isInitialized) controller.destroy()
    }
}
