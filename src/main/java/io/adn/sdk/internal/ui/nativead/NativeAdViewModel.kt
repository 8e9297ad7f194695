/*
 * Backs a loaded native ad for the host app. Renderer getters read typed assets of the entity, and
 * media callbacks fire trackers and push events into an unbounded channel, which is read as
 * adEvent. The media view model, if there is one, gets this object as its listener in init, so its
 * display and click signals come back here; without one, taps on the clickable views call
 * onMediaClicked directly. destroy clears listeners, destroys the media view model and closes the
 * channel, which ends adEvent.
 */
package io.adn.sdk.internal.ui.nativead

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdEvent
import io.adn.sdk.internal.domain.model.ad.getTypedAssetById
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A loaded native ad as the host app shows it. The media view model tells when the media is
 * displayed (the impression, reported once) and clicked (the click-through); both hit their
 * trackers and are sent as [adEvent].
 */
internal class NativeAdViewModel(
    private val activity: Activity,
    private val ad: NativeAdEntity,
    private val nativeAdMediaViewModel: NativeMediaViewModel?,
    private val adTracker: AdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
) : AdnNativeAdRenderer, NativeAdMediaListener, Destroyable {
    /**
     * UNLIMITED capacity means trySend does not fail for lack of room while the channel is open,
     * so events wait until a collector reads them; after close, trySend fails without throwing.
     */
    private val events = Channel<NativeAdEvent>(Channel.UNLIMITED)
    val adEvent: Flow<NativeAdEvent> = events.receiveAsFlow()

    /**
     * Guards onMediaDisplayed so the impression trackers fire and the Impression event is sent at
     * most once per view model.
     */
    private var impressionReported = false
    private var clickableViews: List<View> = emptyList()

    init {
        nativeAdMediaViewModel?.setListener(this)
    }

    override fun getTitle(assetId: Int): String? = ad.getTypedAssetById<NativeAdAsset.Title>(assetId)?.text

    override fun getData(assetId: Int): String? = ad.getTypedAssetById<NativeAdAsset.Data>(assetId)?.value

    /**
     * Gives the cached file of the image asset as the URI, not its URL.
     */
    override fun getImageUri(assetId: Int): Uri? =
        ad.getTypedAssetById<NativeAdAsset.Media.Image>(assetId)?.let { Uri.fromFile(it.resource.file) }

    override fun createMediaView(context: Context): View? =
        nativeAdMediaViewModel?.let { createNativeMediaView(context, it) }

    /**
     * Replaces the clickable views of an earlier call. A click goes through the media view model,
     * so that the measurement session sees it too.
     */
    fun prepareForInteraction(interactionHandler: AdnNativeInteractionHandler) {
        // Clears the old listeners first, so views from an earlier handler stop opening the link.
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews = interactionHandler.getClickableViews()
        clickableViews.forEach { view ->
            view.setOnClickListener { nativeAdMediaViewModel?.onClicked() ?: onMediaClicked() }
        }
    }

    override fun onMediaDisplayed() {
        if (impressionReported) return
        impressionReported = true
        adTracker.track(ad.impressionTrackers)
        events.trySend(NativeAdEvent.Impression)
    }

    override fun onMediaVisibilityChange(isVisible: Boolean, renderingState: RenderingState) {
        // Only failures are logged; visibility changes have no other effect here.
        if (renderingState is RenderingState.Failure) {
            Logger.e("NativeAdViewModel", renderingState.exception)
        }
    }

    override fun onMediaClicked() {
        adTracker.track(ad.link.clickTrackers)
        // The click trackers and the ClickThrough event still fire when the link has no URL.
        ad.link.url?.let { externalLinkNavigator.open(it) }
        events.trySend(NativeAdEvent.ClickThrough)
    }

    override fun destroy() {
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews = emptyList()
        nativeAdMediaViewModel?.destroy()
        events.close()
    }
}
