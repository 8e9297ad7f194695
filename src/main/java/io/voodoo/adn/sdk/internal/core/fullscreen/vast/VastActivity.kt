/*
 * Shows a VAST fullscreen ad in a dedicated activity that is handed its data through companion
 * fields, not Intent extras. showAd stores the ad, config and orientation, starts a collector,
 * then launches the activity. onCreate reads those fields, wraps the layout's linear renderer and
 * the optional companion renderer in controllers, and gives both to a fullscreen controller. Its
 * events are re-emitted into the shared currentAdEvents flow, which the collector forwards to the
 * caller until dismissal. The fields must therefore be set before the activity starts.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionControllerImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearControllerImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.linear.LinearRendererImpl
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdModel
import io.voodoo.adn.sdk.internal.core.shared.services.ExternalLinkHandler
import io.voodoo.adn.sdk.internal.core.shared.utils.disableBackPressed
import io.voodoo.adn.sdk.internal.core.shared.utils.hideSystemUI
import io.voodoo.adn.sdk.internal.core.shared.utils.setOrientation
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class VastActivity : AppCompatActivity() {

  private val scope = CoroutineScope(Dispatchers.Main)
  private var adController: VastFullscreenAdController? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    weakActivity = this

    val externalLinkHandler = ExternalLinkHandler(this)
    val vastConfig = vastAdConfig
    val ad = vastAd

    // If both values are not present, for example when the activity is recreated after the
    // collector has cleared them, the activity closes at once without rendering.
    if (vastConfig == null || ad == null) {
      Log.d("VastActivity", "Couldn't create ad controller: missing data in Intent")
      finish()
      return
    }

    hideSystemUI(this)
    disableBackPressed(this)
    setOrientation(this, vastOrientation)
    setContentView(R.layout.adn__activity_vast)

    val linearRenderer = findViewById<LinearRendererImpl>(
      R.id.adn__linearRenderer
    ).apply {
      registerLifeCycle(lifecycle)
    }

    val linearController = LinearControllerImpl(
      ad.linear,
      linearRenderer,
      externalLinkHandler,
      vastConfig
    )

    val companionRenderer = findViewById<CompanionRendererImpl>(
      R.id.adn__companionRenderer
    ).apply {
      registerLifeCycle(lifecycle)
    }

    // The companion is optional; when the ad has none, a null controller is passed on.
    val companionController = ad.companion?.let {
      CompanionControllerImpl(
        it,
        companionRenderer,
        externalLinkHandler,
        vastConfig
      )
    }

    adController = VastFullscreenAdControllerImpl(
      ad,
      linearController,
      companionController,
      vastConfig
    ).also {
      // Each event goes to the shared flow first, so the caller sees Dismiss before this activity
      // finishes itself.
      it.event.onEach { event ->
        currentAdEvents.emit(event)
        if (event.isDismiss()) { finish() }
      }.launchIn(scope)

      render(vastConfig)
      // show is a suspending call, so it runs in this scope, and onDestroy cancels it.
      scope.launch { it.show() }
    }
  }

  private fun render(options: VastAdConfig) {
    findViewById<ConstraintLayout>(R.id.adn__vastLayout)
      .setBackgroundColor(options.render.backgroundColor)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Immersive mode is applied again each time the window regains focus.
    if (hasFocus) hideSystemUI(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Any failure during teardown is swallowed so that onDestroy cannot throw.
    runCatching {
      adController?.destroy()
      scope.cancel()
    }
  }

  companion object {

    private var vastOrientation: Int? = null
    internal var vastAd: VastAdModel? = null
    internal var vastAdConfig: VastAdConfig? = null

    /**
     * This flow has no replay or buffer, so an event emitted while nobody collects is lost, and
     * emit waits for any active collector.
     */
    internal val currentAdEvents = MutableSharedFlow<VastFullscreenAdEvent>()
    /**
     * The weak reference keeps this static field from holding the activity alive; clearAdState
     * finishes the activity through it.
     */
    private var _weakActivity: WeakReference<Activity?> = WeakReference(null)
    internal var weakActivity: Activity?
      get() = _weakActivity.get()
      set(value) { _weakActivity = WeakReference(value) }

    suspend fun showAd(
      activity: Activity,
      ad: VastAdModel,
      options: VastAdConfig,
      orientation: Int? = null,
      onAdEvent: (VastFullscreenAdEvent) -> Unit
    ) {
      vastAd = ad
      vastAdConfig = options
      // Without an explicit orientation, the ad uses the calling activity's requested orientation.
      vastOrientation = orientation ?: activity.requestedOrientation

      withContext(Dispatchers.Main) {
        // withContext waits for its child coroutines, so showAd suspends until the collector ends:
        // either Dismiss arrives or collection fails.
        launch { collectAdEvents(onAdEvent) }
        activity.startActivity(Intent(activity, VastActivity::class.java))
      }
    }

    internal fun VastFullscreenAdEvent.isDismiss(): Boolean =
      this == VastFullscreenAdEvent.Dismiss
  }
}
