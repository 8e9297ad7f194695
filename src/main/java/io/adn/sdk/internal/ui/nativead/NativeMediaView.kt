/*
 * Builds a native ad's media view by the concrete type of its media view model, giving an image
 * view, a video view, or null for any other type. Both views report attach, detach, rendering and
 * errors back to the view model. While attached, the video view also polls the view model's state
 * on a repeating runnable to start or pause playback and report progress.
 */
package io.adn.sdk.internal.ui.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import java.io.File

/**
 * The view of a native ad's main media, driven by its media view model.
 */
internal fun createNativeMediaView(context: Context, viewModel: NativeMediaViewModel): View? =
    when (viewModel) {
        is NativeImageMediaViewModel -> NativeImageMediaView(context, viewModel)
        is NativeVideoMediaViewModel -> NativeVideoMediaView(context, viewModel)
        else -> null
    }

@SuppressLint("ViewConstructor")
internal class NativeImageMediaView(
    context: Context,
    private val viewModel: NativeImageMediaViewModel,
) : ImageView(context) {
    init {
        adjustViewBounds = true
        // Only a cached File is decoded; a URL, or a file that cannot be decoded, leaves bitmap
        // null and reports an error instead of rendering.
        val bitmap = (viewModel.uiState.value.imageUrlOrFile as? File)?.let { BitmapFactory.decodeFile(it.path) }
        if (bitmap != null) {
            setImageBitmap(bitmap)
            viewModel.onImageRendered()
        } else {
            viewModel.onError("image not cached: ${viewModel.asset.url}")
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewModel.onViewAttached(this)
    }

    override fun onDetachedFromWindow() {
        viewModel.onViewDetached()
        super.onDetachedFromWindow()
    }
}

/**
 * Plays the cached video, muted as the state says, while more than half of it is on screen; its
 * progress is reported every [PROGRESS_INTERVAL_MILLIS].
 */
@SuppressLint("ViewConstructor")
internal class NativeVideoMediaView(
    context: Context,
    private val viewModel: NativeVideoMediaViewModel,
) : VideoView(context) {
    /**
     * Reschedules itself after each update, so it keeps running from attach until detach removes
     * it.
     */
    private val progressCheck =
        object : Runnable {
            override fun run() {
                update()
                postDelayed(this, PROGRESS_INTERVAL_MILLIS)
            }
        }

    init {
        setOnPreparedListener { mediaPlayer ->
            val volume = if (viewModel.uiState.value.isMuted) 0f else 1f
            mediaPlayer.setVolume(volume, volume)
            // Seeks to the position stored in the state before reporting the video as rendered; a
            // position of 0 starts from the beginning.
            seekTo(viewModel.uiState.value.lastPlaybackPosition.toInt())
            viewModel.onVideoRendered()
        }
        setOnErrorListener { _, what, extra ->
            viewModel.onError("video error $what/$extra")
            // Returning true marks the error as handled, so VideoView does not also call the
            // completion listener for it.
            true
        }
        setOnCompletionListener {
            // Reports the full duration as the position, so progress reaches the end, then reports
            // a pause at that position.
            viewModel.onPlayerProgress(PlaybackProgress(duration.toLong(), duration.toLong()))
            viewModel.onPlaybackStateChange(VideoState.Paused(duration.toLong()))
        }
        setVideoPath(viewModel.uiState.value.file.path)
    }

    private fun update() {
        val state = viewModel.uiState.value
        // Playing needs both the state's request and visibility; if either is false, a playing
        // video is paused at its current position.
        val shouldPlay = state.shouldPlay && state.isCurrentlyVisible
        if (shouldPlay && !isPlaying) {
            start()
            viewModel.onPlaybackStateChange(VideoState.Playing)
        } else if (!shouldPlay && isPlaying) {
            pause()
            viewModel.onPlaybackStateChange(VideoState.Paused(currentPosition.toLong()))
        }
        if (isPlaying) {
            viewModel.onPlayerProgress(PlaybackProgress(currentPosition.toLong(), duration.toLong()))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewModel.onViewAttached(this)
        post(progressCheck)
    }

    override fun onDetachedFromWindow() {
        // Removes the polling before notifying the view model, so no update runs after detach.
        removeCallbacks(progressCheck)
        viewModel.onViewDetached()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val PROGRESS_INTERVAL_MILLIS = 250L
    }
}
