package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.utils.disableBackPressed
import io.voodoo.adn.sdk.internal.core.shared.utils.hideSystemUI
import io.voodoo.adn.sdk.internal.core.shared.utils.setOrientation
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompositeAdActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "CompositeAdActivity"

        /**
         * Shared across instances so the static showAd collector receives events emitted by
         * whichever activity is running.
         */
        private val currentAdEvents = MutableSharedFlow<CompositeFullscreenAdEvent>()

        private var compositeAdOrientation : Int? = null

        private var compositeAdViewModel: FullscreenAdViewModel? = null

        internal suspend fun showAd(
            activity: Activity,
            viewModel: FullscreenAdViewModel,
            orientation: Int? = null,
            onAdEvent: (CompositeFullscreenAdEvent) -> Unit,
        ) {
            compositeAdViewModel = viewModel
            // Falls back to the caller's orientation so the ad keeps the host screen's layout.
            compositeAdOrientation = orientation ?: activity.requestedOrientation

            withContext(Dispatchers.Main) {
                // Forward events until the ad is dismissed, then release the shown ad
                launch {
                    try {
                        currentAdEvents
                            .onEach(onAdEvent)
                            .firstOrNull { it.isDismiss() }
                    } finally {
                        // Runs on dismiss or cancellation, so a dismissed or abandoned ad never
                        // leaves its view model or activity behind.
                        compositeAdViewModel = null
                        weakActivity?.finish()
                        weakActivity = null
                    }
                }
                activity.startActivity(Intent(activity, CompositeAdActivity::class.java))
            }
        }

        /**
         * Weak so the static holder does not keep a finished activity alive.
         */
        private var _weakActivity = WeakReference<Activity>(null)

        private var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }

        private fun CompositeFullscreenAdEvent.isDismiss(): Boolean =
            this == CompositeFullscreenAdEvent.Dismiss

    }

    private var adViewModel: FullscreenAdViewModel? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored before the view model check so the static cleanup can still finish this activity.
        weakActivity = this

        val viewModel = compositeAdViewModel

        // The view model is null when the activity is recreated after cleanup or started without
        // showAd.
        if (viewModel == null) {
            Log.d(TAG, "Couldn't create ad : missing data in Intent")
            finish()
            return
        }

        // Hide system bars
        hideSystemUI(this)
        disableBackPressed(this)
        setOrientation(this, compositeAdOrientation)

        setContentView(R.layout.adn__activity_compositead)

        val adRender = findViewById<CompositeFullscreenAdRendererImpl>(R.id.adn__compositeAdRender)

        adRender.registerLifeCycle(lifecycle)
        viewModel.attachRender(adRender)

        adViewModel = viewModel

        viewModel.event.onEach {
            // Emitted before finish, because finish cancels this scope and would drop the dismiss
            // event.
            currentAdEvents.emit(it)
            if (it.isDismiss()) {
                finish()
            }
        }.launchIn(scope)

        scope.launch {
            runCompositeAd(viewModel)
        }
    }

    /**
     * The ad was loaded before the screen opened, so it starts with its first scene.
     */
    private suspend fun runCompositeAd(viewModel: FullscreenAdViewModel) {
        viewModel.show()
    }

    override fun finish() {
        super.finish()
        // Errors from destroy are swallowed so finish always completes.
        runCatching {
            adViewModel?.destroy()
            scope.cancel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen destroyed without finish (e.g. recreated) stops forwarding; the new one
        // collects again in its onCreate.
        scope.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The system bars can reappear after focus loss, so they are hidden again each time
            // focus returns.
            hideSystemUI(this)
        }
    }
}
