package io.voodoo.adn.sdk.internal.core.ad.composite.render

import android.content.Context
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdCreativeModel
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.model.toRenderState
import io.voodoo.adn.sdk.internal.core.shared.ui.AdImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Static image creative; the image view itself is the ad view and click target.
 */
internal class CompositeImageCreativeController(
    private val context: Context,
    private val creative: CompositeAdCreativeModel,
    private val interactor: CompositeAdCreativeInteractor,
    private val controller: AdImageView = AdImageView(context),
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : CompositeAdCreativeController {

    private var renderState: RenderState = RenderState.NONE

    init {
        // Every tap on the image reports a static-creative click; there is no dismiss event for
        // images.
        controller.setOnClickListener {
            interactor.onCreativeClick(AssetType.COMPOSITE_AD_STATIC)
        }
    }

    override suspend fun load(): Result<Unit, String> {
        // State moves NONE to PROGRESS to the value mapped from the load result.
        renderState = RenderState.PROGRESS
        val loadResult = controller.load(creative.content)
        renderState = loadResult.toRenderState()
        return loadResult;
    }

    override fun loadAsync() {
        // Launched on scope, so the load outlives the caller; check renderingState for the
        // outcome.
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

    override fun adView(): AdImageView {
        return controller
    }

    override fun destroy() {
        // Marked NONE before the view is released, matching the HTML controller.
        renderState = RenderState.NONE
        controller.destroy()
    }
}
