/*
 * Adapts a cached video scene to the linear video renderer and routes what happens during
 * playback. `load` fetches the video and an optional icon image from the scene loader. `attach`
 * builds the renderer and starts collecting `event` into the creative interactor. `show` plays the
 * cached video file. Renderer callbacks for progress, skip, mute and playing state feed
 * `adVideoTracker`, and some of them also emit a `VastLinearEvent` on the shared flow. `attach`
 * must run before `show` or `adView`, because `renderer` is `lateinit`.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import android.view.View
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.di.modules.externalData
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdTracker
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.thirdparty.omsdk.AdMeasurementController
import io.voodoo.adn.sdk.internal.core.ad.composite.render.CompositeAdCreativeInteractor
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearController
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRenderer
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.VastLinearEvent
import io.voodoo.adn.sdk.internal.core.shared.model.AssetType
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.model.Result
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Bridges the video renderer to tracking and an event flow: a skipped, finished or failed video
 * closes the scene, a tap reports a click. The icon's own trackers and link are handled here.
 */
internal class FullscreenVideoSceneViewModel(
    private val linear: FullscreenAdScene.Video,
    private val promotedApp: String?,
    private val sceneLoader: FullscreenAdSceneLoader,
    private val diagnosticReporter: DiagnosticReporter,
    private val adVideoTracker: AdVideoTracker,
    private val adMeasurementController: AdMeasurementController,
    private val adTracker: AdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : LinearController, FullscreenSceneViewModel {
    /**
     * Updated only from `onProgress`, by truncating the current position to an `Int`.
     */
    override var playerPositionMillis: Int = 0
        private set
    private var clickTracked: Boolean = false
    /**
     * Set by `onSkip` and cleared once progress reaches the total duration. While it is set,
     * progress tracking and the `Complete` event are suppressed.
     */
    private var isSkipped: Boolean = false
    /**
     * Emits on `scope`, so nothing is emitted after `destroy` cancels it. `_event` has no replay,
     * so an event emitted before `attach` starts collecting is dropped.
     */
    private fun onEvent(event: VastLinearEvent) = scope.launch { _event.emit(event) }

    private val _event = MutableSharedFlow<VastLinearEvent>()
    override val event: Flow<VastLinearEvent> = _event

    private val _isPlaying: MutableStateFlow<Boolean> = MutableStateFlow(value = false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    private lateinit var renderer: LinearRenderer
    private var renderState: RenderState = RenderState.NONE
    private var videoFile: File? = null
    private var iconFile: File? = null

    override fun attach(context: Context, interactor: CompositeAdCreativeInteractor) {
        // Each call builds a new renderer and launches one more collector on `scope`.
        renderer = LinearRendererImpl(context)
        renderer.init(this)
        event.onEach { event ->
            when (event) {
                // A skip, a natural end and a renderer error all close the creative the same way.
                VastLinearEvent.Skip, VastLinearEvent.Complete, is VastLinearEvent.Error -> interactor.onCreativeClose()
                VastLinearEvent.ClickThrough -> interactor.onCreativeClick(AssetType.VAST_MAIN)
                VastLinearEvent.Displayed -> Unit
            }
        }.launchIn(scope)
    }

    /**
     * The video file and the icon's image come from the cache the ad's load filled.
     */
    override suspend fun load(): Result<Unit, String> {
        // A failed icon fetch is not an error; it only leaves `iconFile` null, so the video shows
        // without an icon.
        renderState = RenderState.PROGRESS
        iconFile = linear.iconUrl?.let { sceneLoader.getFile(it, FileContentType.Image).getOrNull()?.file }
        // On success the cached file is kept for `show`; on failure the loader's error is replaced
        // by the fixed message "loadVideoError".
        val result = sceneLoader.getFile(linear.url, FileContentType.Video).fold(
            { videoFile = it.file; Result.Success<Unit, String>(Unit) },
            { Result.Failure<Unit, String>("loadVideoError") },
        )
        renderState = if (result is Result.Success) RenderState.SUCCESS else RenderState.FAILURE
        return result
    }

    override fun loadAsync() {
        // The result is discarded, so callers of this variant learn the outcome only through
        // `renderingState`.
        scope.launch { load() }
    }

    override fun renderingState(): RenderState = renderState

    /**
     * Throws if `attach` has not run yet, because `renderer` is still uninitialized.
     */
    override fun adView(): View = renderer as View

    override suspend fun show() {
        // The publisher's AdnSdk.setAdsMuted decides whether the video starts silent.
        videoFile?.let { renderer.show(it, muted = externalData().isAdsMuted, icon = iconFile) }
    }

    override fun destroy() {
        // Any exception during teardown is swallowed, so `destroy` never throws.
        runCatching {
            scope.cancel()
            // The guard lets `destroy` run safely on an instance that was never attached.
            if (::renderer.isInitialized) renderer.destroy()
            clickTracked = false
        }
    }

    override fun onMuteChange(mute: Boolean) {
        adVideoTracker.trackMuteState(mute)
    }

    override fun onSkip() {
        isSkipped = true
        adVideoTracker.trackSkip()
        onEvent(VastLinearEvent.Skip)
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        _isPlaying.value = isPlaying
        adVideoTracker.trackPlaybackState(isPlaying)
    }

    override fun onError(error: String) {
        onEvent(VastLinearEvent.Error(message = error))
    }

    override fun onDisplayed() {
        onEvent(VastLinearEvent.Displayed)
    }

    /**
     * The ad's view model hits the click trackers and opens the link; nothing happens without a
     * click-through URL.
     */
    override fun onClickThrough() {
        linear.clickThroughUrl?.let {
            onEvent(VastLinearEvent.ClickThrough)
        }
    }

    override fun onIconClick() {
        // Icon clicks bypass the event flow. Click trackers fire before the link opens, and both
        // are skipped when the icon has no click-through URL.
        linear.icon?.clickThroughUrl?.let { url ->
            adTracker.track(urls = linear.icon.clickTracking)
            externalLinkNavigator.open(url)
        }
    }

    override fun onIconDisplayed() {
        // With no icon, the tracker receives an empty list.
        adTracker.track(urls = linear.icon?.viewTracking.orEmpty())
    }

    /**
     * Finished is a position at the total duration, e.g. 15000/15000 ms, which only the end of
     * playback reports.
     */
    override fun onProgress(progress: PlaybackProgress?) {
        if (progress == null) return
        // A zero or unknown duration never counts as finished. For example, 0/0 is not finished,
        // while 15000/15000 is.
        val finished = progress.totalDuration > 0 && progress.currentPosition >= progress.totalDuration

        // The position is recorded even after a skip; only the tracking below is withheld.
        playerPositionMillis = progress.currentPosition.toInt()
        if (!isSkipped) {
            adVideoTracker.trackProgress(progress)
        }
        if (finished) {
            if (!isSkipped) {
                onEvent(VastLinearEvent.Complete)
            }
            // Clearing the flag here means that if playback later runs to the end again, progress
            // tracking and `Complete` resume.
            isSkipped = false
        }
    }
}
