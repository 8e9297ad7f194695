/*
 * Plays one video file on a SurfaceView, with an optional icon on top, and reports playback to a
 * LinearController. Every callback goes through the nullable controller, so init must come before
 * show for any event to be heard. show sets the MediaPlayer listeners and prepares the player
 * asynchronously. The prepared listener starts playback and a main-thread polling loop, and the
 * completion and error listeners stop that loop. The surface callbacks attach and detach the
 * player's display as the surface comes and goes, and destroy cancels the loop's scope and
 * releases the player.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.linear

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Video view of a fullscreen ad: plays the file once (silent when muted), reports progress every PROGRESS_INTERVAL
 * ms and the end as a position at the total duration; a tap is a click-through. The icon's image sits at
 * the bottom start corner; a tap on it is an icon click.
 */
internal class LinearRendererImpl(context: Context) : FrameLayout(context), LinearRenderer, SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    private val iconView = ImageView(context)
    /**
     * Runs on the main dispatcher, so progress ticks read the player and call the controller on
     * the UI thread; once destroy cancels this scope, nothing launched in it runs.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var progressJob: Job? = null
    private var player: MediaPlayer? = null
    private var controller: LinearController? = null

    init {
        setBackgroundColor(Color.BLACK)
        // The surface takes no clicks itself, so taps on it fall through to the click listener set
        // on this layout.
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        surfaceView.holder.addCallback(this)
        setOnClickListener { controller?.onClickThrough() }
        // Added after the surface so it draws on top; its own click listener consumes taps on it,
        // so an icon tap is not also a click-through.
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        iconView.setOnClickListener { controller?.onIconClick() }
    }

    override fun init(controller: LinearController) {
        this.controller = controller
    }

    override fun show(file: File, muted: Boolean, icon: File?) {
        // decodeFile yields null for a file it cannot decode; the icon then stays empty and
        // onIconDisplayed is not reported.
        icon?.let { BitmapFactory.decodeFile(it.absolutePath) }?.let {
            iconView.setImageBitmap(it)
            controller?.onIconDisplayed()
        }
        val player = MediaPlayer().also { player = it }
        player.setOnPreparedListener {
            // Only a muted start sends onMuteChange; an unmuted start reports nothing about sound.
            if (muted) {
                it.setVolume(0f, 0f)
                controller?.onMuteChange(true)
            }
            it.start()
            controller?.onIsPlaying(true)
            controller?.onDisplayed()
            startProgress(it)
        }
        player.setOnCompletionListener {
            // The loop stops first so no tick follows the final report of 10000 of 10000 ms.
            progressJob?.cancel()
            controller?.onProgress(PlaybackProgress(it.duration.toLong(), it.duration.toLong()))
        }
        player.setOnErrorListener { _, what, extra ->
            progressJob?.cancel()
            controller?.onError("MediaPlayerError($what, $extra)")
            // Returning true marks the error handled, so the MediaPlayer does not also call the
            // completion listener.
            true
        }
        runCatching {
            player.setDataSource(file.absolutePath)
            // If the surface already exists it is attached now; otherwise surfaceCreated attaches
            // it once it appears.
            if (surfaceView.holder.surface?.isValid == true) player.setDisplay(surfaceView.holder)
            player.prepareAsync()
        }.onFailure { controller?.onError(it.message ?: "VideoError") }
    }

    /**
     * Ticks stop short of the duration, so only the completion reports the end.
     */
    private fun startProgress(player: MediaPlayer) {
        progressJob = scope.launch {
            while (isActive) {
                val duration = player.duration.toLong()
                // For a 10000 ms video at position 10000, this reports 9999 and leaves the end
                // value to the completion listener.
                controller?.onProgress(PlaybackProgress(player.currentPosition.toLong().coerceAtMost(duration - 1), duration))
                delay(PROGRESS_INTERVAL)
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        player?.setDisplay(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Any exception from detaching the display is swallowed.
        runCatching { player?.setDisplay(null) }
    }

    override fun destroy() {
        // The scope goes first, so the polling loop is cancelled before the player it reads is
        // released.
        scope.cancel()
        player?.release()
        player = null
    }

    private companion object {
        const val PROGRESS_INTERVAL = 250L
    }
}
