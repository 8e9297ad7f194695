/*
 * Hosts a companion creative alongside a countdown close button and a privacy button. `init`
 * stores the interactor and styles both buttons from the ad config. `load` creates a
 * `CompanionCreativeController` for the resource, puts its view, hidden, into the content
 * container, and loads it. `show` starts the countdown, reports the display and shows the
 * controller. The creative's close, click and error callbacks are forwarded to the interactor. The
 * expected order is `init`, then `load`, then `show`.
 */
package io.voodoo.adn.sdk.internal.core.ad.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastAdConfig
import io.voodoo.adn.sdk.internal.core.ad.vast.render.model.VastCompanionModel
import io.voodoo.adn.sdk.internal.core.shared.model.RenderState
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButton
import io.voodoo.adn.sdk.internal.core.shared.ui.CountdownButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButton
import io.voodoo.adn.sdk.internal.core.shared.ui.GenericIconButtonImpl
import io.voodoo.adn.sdk.internal.core.shared.ui.alignChild
import io.voodoo.adn.sdk.internal.core.shared.ui.detachFromParent
import io.voodoo.adn.sdk.internal.core.shared.ui.secondToMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class CompanionRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CompanionRenderer, CompanionCreativeInteractor {

    private val scope = CoroutineScope(Dispatchers.Main)

    private val dismissButton: CountdownButton
    private val resourceContainer: FrameLayout
    private val infoButton: GenericIconButton

    private var creativeController: CompanionCreativeController? = null

    private var interactor: CompanionInteractor? = null

    init {
        // Inflating with `this` as the root adds the layout's children to this view, so the
        // `findViewById` lookups below depend on those ids being present in that layout.
        inflate(
            context,
            R.layout.adn__view_companion_renderer,
            this
        )

        // Tapping the close button goes through the same `onCreativeClose` path as a close
        // requested by the creative itself.
        dismissButton = findViewById<CountdownButtonImpl>(R.id.adn__companionCloseButton)
            .apply { setOnClick { onCreativeClose() } }
        resourceContainer = findViewById<FrameLayout>(R.id.adn__companionContentLayout)
        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__companionPrivacyButton)
            .apply { setOnClick { interactor?.onPrivacyClick() } }
    }

    override fun init(options: VastAdConfig, companionInteractor: CompanionInteractor) {
        this.interactor = companionInteractor
        setBackgroundColor(options.render.backgroundColor)
        renderInfoButton(options)
        renderDismissButton(options)
    }

    private fun renderDismissButton(options: VastAdConfig) {
        val render = options.render.closeButton
        // The countdown is set here but starts only in `show`.
        dismissButton.setCountdown(options.closeDelaySeconds.secondToMillis(), render.mode)
        dismissButton.setVisible(true)
        dismissButton.tag = "AdClose"
        alignChild(this, dismissButton, render)
        dismissButton.render(render)
    }

    private fun renderInfoButton(options: VastAdConfig) {
        val render = options.render.privacyButton
        infoButton.setVisible(true)

        alignChild(this, infoButton, render)
        infoButton.render(render)
    }

    override suspend fun load(companion: VastCompanionModel) {
        // Creation or load failures are swallowed. If `create` throws, `creativeController` stays
        // null and `renderingState` reports `FAIL`.
        runCatching {
            val controller = CompanionCreativeController.create(
                context,
                companion.resource,
                this
            )
            this.creativeController = controller
            attachContentView(controller.adView())
            controller.load()
        }
    }

    override fun renderingState(): RenderState {
        // Before `load`, after `destroy`, or after a failed creation, the state is `FAIL`.
        return creativeController?.renderingState() ?: RenderState.FAIL
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    override fun show() {
        // The countdown starts before the display is reported, so the close delay is timed from
        // `show`.
        dismissButton.startCountdown()
        interactor?.onDisplayed()
        creativeController?.show()
        isVisible = true
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    private fun attachContentView(contentView: View) {
        // A view can have only one parent, so it is detached first; otherwise `addView` would
        // throw.
        contentView.id = ViewCompat.generateViewId()
        contentView.detachFromParent()
        // Clearing the container first ensures it never holds more than one creative view.
        resourceContainer.removeAllViews()
        resourceContainer.addView(
            contentView, ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        // `INVISIBLE` rather than `GONE` keeps the view laid out at full size while it stays
        // hidden.
        contentView.isInvisible = true
    }

    private fun detachContentView() {
        resourceContainer.removeAllViews()
    }

    override fun onCreativeClose() {
        interactor?.onDismiss()
    }

    override fun onCreativeClick() {
        interactor?.onClickThrough()
        // This is the same button call as `forceClickSizeRatioAfterClick`, so a creative click
        // changes the close button the same way.
        dismissButton.setClickSizeRatioAfterClick()
    }

    override fun onCreativeError(error: String) {
        interactor?.onError(error = error)
        // After an error the countdown stops, and the interactor decides how to proceed.
        dismissButton.cancelCountDown()
    }

    override fun destroy() {
        // The content is cleared and the controller destroyed before the field is nulled, so later
        // calls to `show` or `renderingState` see no controller.
        scope.cancel()
        isGone = true
        detachContentView()
        creativeController?.destroy()
        creativeController = null
    }
}
