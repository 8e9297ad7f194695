package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import android.view.View
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result

/**
 * One scene of a fullscreen ad: attach builds its view, load fills it, show starts it. It reports
 * taps and its end to the interactor.
 */
internal interface FullscreenSceneViewModel {
    /**
     * Must come before load, show and adView, which use what attach builds.
     */
    fun attach(context: Context, interactor: CompositeAdCreativeInteractor)

    suspend fun load(): Result<Unit, String>

    /**
     * Returns at once; the outcome appears only in renderingState.
     */
    fun loadAsync()

    fun renderingState(): RenderState

    suspend fun show()

    fun adView(): View

    fun destroy()
}
