/*
 * Holds the lifecycle shared by native image and video media. Construction opens a measurement
 * session and records the load. Attaching a view registers it and starts visibility tracking,
 * whose callbacks go to onViewVisibilityChanged. The listener hears only flips of the visible
 * flag. It hears a display report once, after a subclass sets renderingState to Success. Detaching
 * stops tracking and reports hidden, and destroy tears down the tracker and the session.
 */
package io.adn.sdk.internal.ui.nativead

import android.view.View
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementController
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker

/**
 * Generic ViewModel for Native Media (Image or Video).
 * Handles common logic like visibility tracking and interaction (clicks, errors).
 */
@Suppress("PropertyName")
internal open class NativeMediaViewModel(
    private val visibilityTracker: ViewVisibilityTracker,
    private val adMeasurementController: AdMeasurementController,
    private val asset: NativeAdAsset.Media
) : Destroyable {

    private var mediaListener: NativeAdMediaListener? = null
    /**
     * Latches after the first report, so later visibility callbacks or progress ticks never send
     * onMediaDisplayed or the impression twice.
     */
    private var mediaDisplayedNotified = false
    /**
     * Starts false, so a first callback of 0.0 sends nothing and only a change to visible is
     * reported.
     */
    private var lastIsVisible: Boolean = false

    /**
     * Progress until a subclass reports a render or onError stores a Failure. It goes to the
     * listener with each visibility change.
     */
    protected var renderingState: RenderingState = RenderingState.Progress

    init {
        // Runs in the constructor, so the session is started and the load tracked before any view
        // can be attached.
        createAndLoadAdMeasurementSession()
    }

    private fun createAndLoadAdMeasurementSession() {
        val analyticsType = asset.toAnalyticsType()
        adMeasurementController.createAdSession(analyticsType)
        adMeasurementController.startAdSession(analyticsType)
        adMeasurementController.trackAdLoad()
    }

    fun setListener(listener: NativeAdMediaListener) {
        mediaListener = listener
    }

    protected open fun onViewVisibilityChanged(visiblePercent: Float) {
        val isVisible = visiblePercent > MIN_VISIBILITY_PERCENT
        notifyMediaVisibilityChange(isVisible)
    }

    fun onViewAttached(view: View) {
        adMeasurementController.registerAdSessionView(view)
        // Each tracker callback runs the override in the subclass, so image and video add their
        // own handling to the base visibility logic.
        visibilityTracker.start(view) { onViewVisibilityChanged(it) }
    }

    open fun onViewDetached() {
        visibilityTracker.stop()
        // Reports hidden without waiting for a tracker callback; it is a no-op if the last
        // reported state was already hidden.
        notifyMediaVisibilityChange(false)
    }

    protected fun notifyMediaDisplayed() {
        if (!mediaDisplayedNotified && renderingState is RenderingState.Success) {
            mediaDisplayedNotified = true
            mediaListener?.onMediaDisplayed()
            adMeasurementController.trackImpression()
        }
    }

    private fun notifyMediaVisibilityChange(isVisible: Boolean) {
        if (isVisible == lastIsVisible) return
        lastIsVisible = isVisible
        mediaListener?.onMediaVisibilityChange(isVisible, renderingState)
    }

    open fun onError(error: String) {
        renderingState = RenderingState.Failure(
            AdException(
                error = AdError.AssetRenderingError,
                message = error
            )
        )
    }

    open fun onClicked() {
        mediaListener?.onMediaClicked()
    }

    override fun destroy() {
        // Any exception is swallowed. If the tracker's destroy throws, stopSession is not reached.
        runCatching {
            visibilityTracker.destroy()
            adMeasurementController.stopSession()
        }
    }

    private companion object {
        private const val MIN_VISIBILITY_PERCENT = 0.01F
    }
}
