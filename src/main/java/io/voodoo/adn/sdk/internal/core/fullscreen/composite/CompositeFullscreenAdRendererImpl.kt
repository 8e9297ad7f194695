/*
 * Full-screen view that hosts one creative at a time in a frame container and lays a countdown
 * dismiss button and a privacy button over it. init stores the config and interactor and must run
 * before attachCreative, because renderCloseButton does nothing while config is null.
 * attachCreative swaps in the new creative view, sets the dismiss button up for that index and
 * restarts its countdown. Button clicks are forwarded to the interactor, and destroy hides the
 * view and removes the creative.
 */
package io.voodoo.adn.sdk.internal.core.fullscreen.composite

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.ad.composite.render.model.CompositeAdConfig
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

internal class CompositeFullscreenAdRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CompositeFullscreenAdRenderer {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private val dismissButton: CountdownButton
    private val container: FrameLayout
    private val infoButton: GenericIconButton

    private var interactor: CompositeFullscreenAdInteractor? = null
    private var index: Int = 0
    private var config: CompositeAdConfig? = null

    init {
        inflate(context, R.layout.adn__view_composite_ad_renderer, this)
        // Tag read by click-through handling; renderCloseButton later sets the dismiss button's
        // tag, not this one.
        tag = "AdCreativeClickThrough"

        // The layout must contain a CountdownButtonImpl with this id; closing is forwarded through
        // onClose.
        dismissButton = findViewById<CountdownButtonImpl>(R.id.adn__compositeAdCloseButton)
            .apply { setOnClick(::onClose) }

        container = findViewById(R.id.adn__compositeAdContentLayout)

        // Privacy clicks made before init find a null interactor and are ignored.
        infoButton = findViewById<GenericIconButtonImpl>(R.id.adn__compositeAdPrivacyButton)
            .apply { setOnClick { interactor?.onPrivacyClick() } }
    }

    override fun init(adConfig: CompositeAdConfig, adInteractor: CompositeFullscreenAdInteractor) {
        interactor = adInteractor
        config = adConfig
        setBackgroundColor(adConfig.render.backgroundColor)
        renderInfoButton(adConfig)
    }

    override fun attachCreative(adView: View, adIndex: Int) {
        visibility = VISIBLE
        index = adIndex
        attachContentView(adView)
        renderCloseButton(adIndex)
        // For an index above 1 the button keeps the settings from the previous call, yet its
        // countdown still restarts.
        dismissButton.startCountdown()
    }

    private fun renderCloseButton(adIndex: Int) {
        // Only indexes up to 1 configure the button; for example, index 2 returns here.
        if (adIndex > SECONDARY_CREATIVE_INDEX) return
        val config = config ?: return
        // Index 0 picks the skip button config, skipDelaySeconds and tag "AdSkip". Any other index
        // up to 1, including negatives, picks the close button, closeDelaySeconds and "AdClose".
        val (buttonConfig, delaySeconds, buttonTag) = if (adIndex == MAIN_CREATIVE_INDEX) {
            Triple(config.render.skipButton, config.skipDelaySeconds, "AdSkip")
        } else {
            Triple(config.render.closeButton, config.closeDelaySeconds, "AdClose")
        }

        with(dismissButton) {
            // The delay is converted from seconds to milliseconds, and the countdown mode comes
            // from the chosen button config.
            setCountdown(delaySeconds.secondToMillis(), buttonConfig.mode)
            setVisible(true)
            setTag(buttonTag)

            // The button is positioned against this renderer according to the button config before
            // it is drawn.
            alignChild(this@CompositeFullscreenAdRendererImpl, this, buttonConfig)
            render(buttonConfig)
        }
    }

    private fun renderInfoButton(adConfig: CompositeAdConfig) {
        val buttonConfig = adConfig.render.privacyButton
        infoButton.setVisible(true)
        alignChild(this, infoButton, buttonConfig)
        infoButton.render(buttonConfig)
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    private fun attachContentView(view: View) {
        // A fresh id is assigned on each attach. The view is removed from any earlier parent
        // first, since Android throws when adding a view that already has a parent.
        view.apply { id = ViewCompat.generateViewId() }
            .also(::detachFromParent)
        // Clearing first keeps exactly one creative in the container.
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun detachContentView() = container.removeAllViews()

    /**
     * The same handler serves both skip and close, whichever role renderCloseButton last gave the
     * button.
     */
    private fun onClose() {
        interactor?.onCloseClick()
    }

    /**
     * Removing the creative releases it from this view so it can be attached elsewhere.
     */
    override fun destroy() {
        scope.cancel()
        visibility = GONE
        detachContentView()
    }

    private companion object {
        // TODO remove it
        @Deprecated("")
        const val MAIN_CREATIVE_INDEX = 0

        // TODO remove it
        @Deprecated("")
        const val SECONDARY_CREATIVE_INDEX = 1
    }
}
