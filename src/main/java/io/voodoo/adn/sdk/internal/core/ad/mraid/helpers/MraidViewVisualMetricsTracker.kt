/*
 * Tracks whether one view is shown and the screen size in dp, writing both into state flows on
 * every global layout of the attached view; the flows emit only when a value changes.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import io.voodoo.adn.sdk.internal.core.ad.mraid.model.MraidScreenMetrics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal data class MraidScreenMetricsEvent(val value: MraidScreenMetrics)

/**
 * Follows whether the attached view is shown and the screen size, on each layout.
 */
internal class MraidViewVisualMetricsTracker(private val context: Context) {
    private var view: View? = null
    private val visibility = MutableStateFlow(false)
    /**
     * Seeded with the current screen size, so collectors get a value before any layout happens.
     */
    private val metrics = MutableStateFlow(screenMetrics())
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { update() }

    val isVisible: Boolean
        get() = view?.isShown == true

    val visibilityEvent: Flow<Boolean> = visibility
    val screenMetricsEvent: Flow<MraidScreenMetricsEvent> = metrics.map { MraidScreenMetricsEvent(it) }

    fun screenMetrics(): MraidScreenMetrics = context.resources.displayMetrics.let {
        // Pixels are divided by density and truncated: 1080 px at density 2.75 gives 392 dp.
        MraidScreenMetrics((it.widthPixels / it.density).toInt(), (it.heightPixels / it.density).toInt())
    }

    fun attachView(view: View) {
        // Removes the listener from any previous view before switching, so only one view drives
        // updates.
        this.view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        this.view = view
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun update() {
        visibility.value = isVisible
        metrics.value = screenMetrics()
    }

    fun destroy() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        view = null
    }
}
