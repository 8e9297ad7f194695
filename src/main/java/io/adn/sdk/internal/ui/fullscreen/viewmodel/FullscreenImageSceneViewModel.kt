/*
 * Shows a static image scene in fullscreen and adapts it to the FullscreenSceneViewModel contract.
 * attach creates the AdImageView and reports its clicks to the interactor as static-asset clicks;
 * load must come after it, fetches the creative's file through the scene loader and hands it to
 * that view. show displays the view and fires the creative-view trackers. renderState goes from
 * NONE to PROGRESS to the mapped load result, and destroy resets it, cancels the scope and
 * releases the view.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.model.toRenderState
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class FullscreenImageSceneViewModel(
    private val creative: FullscreenAdScene.Image,
    private val promotedApp: String?,
    private val sceneLoader: FullscreenAdSceneLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: AdTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenSceneViewModel {

    private var renderState: RenderState = RenderState.NONE
    /**
     * Created in attach; load, show and adView before attach throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageView: AdImageView

    override fun attach(context: Context, interactor: CompositeAdCreativeInteractor) {
        imageView = AdImageView(context)
        imageView.setOnClickListener {
            interactor.onCreativeClick(AssetType.COMPOSITE_AD_STATIC)
        }
    }

    override suspend fun load(): Result<Unit, String> {
        renderState = RenderState.PROGRESS
        // The file comes from the cache the ad's load filled.
        val loadResult = sceneLoader.getFile(creative.url, FileContentType.Image).fold(
            { imageView.load(it.file) },
            { Result.Failure<Unit, String>("loadImageError") },
        )
        // A failed file fetch never reaches the view and always surfaces as the fixed message
        // "loadImageError", dropping the loader's own error.
        renderState = loadResult.toRenderState()
        return loadResult
    }

    override fun loadAsync() {
        // Launched on scope, so the load outlives the caller until destroy cancels it; check
        // renderingState for the outcome.
        scope.launch {
            load()
        }
    }

    override fun renderingState(): RenderState {
        return renderState
    }

    override suspend fun show() {
        imageView.show()
        // Trackers fire after the view is shown and again on every call to show.
        adTracker.track(urls = creative.creativeViewTrackers)
    }

    override fun adView(): AdImageView {
        return imageView
    }

    override fun destroy() {
        renderState = RenderState.NONE
        scope.cancel()
        // Guarded so destroy is valid even if attach never ran.
        if (::imageView.isInitialized) imageView.destroy()
    }
}
