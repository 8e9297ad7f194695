/*
 * Builds a countdown button from a progress bar, an icon, a text and a clickable zone.
 * setCountdown creates a LifecycleCountdown bound to the lifecycle given earlier to
 * registerLifeCycle and collects its timeLeft flow on the main dispatcher. Each tick updates the
 * views for the chosen render mode and keeps the zone unclickable until the time left is exactly
 * zero. Calls must run as registerLifeCycle, then setCountdown, then startCountdown. destroy
 * cancels the scope and the countdown.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.ViewClickRatio
import io.voodoo.adn.sdk.internal.core.shared.utils.LifecycleCountdown

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CountdownButtonImpl : ConstraintLayout, CountdownButton {

    private val progressBar: ProgressBar
    private val iconView: ImageView
    private val textView: TextView
    private val clickableZone: View

    private var countdown: LifecycleCountdown? = null
    /**
     * Main dispatcher, so tick handlers touch views on the UI thread; cancelled only by destroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private lateinit var countdownRenderMode: CountdownRenderMode
    /**
     * Kept from the last render so setClickSizeRatioAfterClick can apply its after-click value.
     */
    private var clickRatio: ViewClickRatio? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.adn__view_countdown_button, this)

        progressBar = findViewById(R.id.adn__countdownButtonProgress)
        iconView = findViewById(R.id.adn__countdownButtonIcon)
        textView = findViewById(R.id.adn__countdownButtonText)
        clickableZone = findViewById(R.id.adn__countdownClickZone)
    }

    /**
     * Must be set through registerLifeCycle before setCountdown reads it, or that read throws.
     */
    private lateinit var activityLifecycle: Lifecycle

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        this.activityLifecycle = lifecycle
    }

    override fun destroy() {
        scope.cancel()
        countdown?.destroy()
        countdown = null
    }

    @Suppress("MagicNumber")
    override fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode) {
        this.countdownRenderMode = renderMode
        val timeInterval = renderMode.timeInterval
        // The new countdown replaces the running one, whose ticks would otherwise keep the zone
        // unclickable until it ends.
        this.countdown?.destroy()
        // The countdown follows the activity lifecycle passed in, and its time-left values drive
        // onCountDownChange.
        val countdown = LifecycleCountdown(initialTime, timeInterval, activityLifecycle)
        countdown.timeLeft.onEach(::onCountDownChange)
            .launchIn(scope)

        this.countdown = countdown

        when (renderMode) {
            CountdownRenderMode.PROGRESS_ICON -> {
                // The bar's max uses the same units as timeLeft, so progress falls from full to
                // empty: with initialTime 5000 a tick of 2500 shows half.
                progressBar.max = initialTime.toInt()
                progressBar.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
            }

            // The icon is not touched here; onCountDownChange reveals it when the text is hidden
            // at zero.
            CountdownRenderMode.TEXT_ICON -> {
                textView.visibility = View.VISIBLE
            }

            CountdownRenderMode.INVISIBLE_ICON -> {
                iconView.visibility = View.GONE
            }

            else -> Unit
        }

        // Stays unclickable until a tick of exactly zero arrives in onCountDownChange.
        clickableZone.isClickable = false
    }

    override fun setOnClick(onClick: () -> Unit) {
        clickableZone.setOnClickListener { onClick() }
    }

    override fun startCountdown() {
        countdown?.start()
    }

    /**
     * Runs the zero-time path by hand, so the final icon shows and the zone becomes clickable at
     * once. It reads the render mode, so setCountdown must have run first.
     */
    override fun cancelCountDown() {
        countdown?.destroy()
        onCountDownChange(0L)
    }

    override fun render(render: CountdownButtonRender) {
        // Any exception is swallowed and the steps after it are skipped, while the earlier ones
        // stay applied.
        runCatching {
            iconView.setImageResource(render.icons.primary)
            iconView.imageTintList = ColorStateList.valueOf(render.tint)

            textView.setTextColor(render.tint)
            // The float overload of setTextSize reads the value as scaled pixels.
            textView.setTextSize(render.textSize.toFloat())

            progressBar.progressTintList = ColorStateList.valueOf(render.progressTint)

            clickRatio = render.clickSizeRatio
            setClickSizeRatio(render.clickSizeRatio.value)
        }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Ratios above 0.4 lose 0.1, so 0.6 becomes 0.5 and 0.45 becomes 0.35, while 0.4 stays 0.4.
     */
    private fun setClickSizeRatio(ratio: Float) {
        var adjustedRatio = ratio
        // If ratio is too big, we reduce it by a fixed margin
        if (adjustedRatio > CLICK_SIZE_RATIO_LIMIT) adjustedRatio -= CLICK_SIZE_RATIO_MARGIN
        resizeChild(this, clickableZone, adjustedRatio)
    }

    override fun setClickSizeRatioAfterClick() {
        clickRatio?.valueAfterClick?.let { setClickSizeRatio(it) }
    }

    override fun setDebuggable(debugEnabled: Boolean) {
        // Only turns the red debug background on; passing false leaves any earlier red in place.
        if (debugEnabled) {
            clickableZone.setBackgroundColor(Color.RED)
        }
    }

    /**
     * Tags the clickable zone rather than this container.
     */
    override fun setTag(key: String) {
        clickableZone.tag = key
    }

    override val viewId: Int
        get() = this.id

    /**
     * Called for each emitted tick and by cancelCountDown with 0; zero is the only value that
     * reveals a hidden icon or text state change and enables clicks.
     */
    private fun onCountDownChange(timeLeft: Long) {
        when (countdownRenderMode) {
            CountdownRenderMode.PROGRESS_ICON -> progressBar.progress = timeLeft.toInt()
            CountdownRenderMode.TEXT_ICON -> {
                if (timeLeft > 0) {
                    // Shows whatever millisToSecond returns for the remaining time.
                    textView.text = timeLeft.millisToSecond().toString()
                } else {
                    textView.visibility = View.GONE
                    iconView.visibility = View.VISIBLE
                }
            }

            CountdownRenderMode.INVISIBLE_ICON -> {
                if (timeLeft == 0L) {
                    iconView.visibility = View.VISIBLE
                }
            }

            else -> Unit
        }

        clickableZone.isClickable = timeLeft == 0L
    }

    private companion object {
        const val CLICK_SIZE_RATIO_LIMIT = 0.4f
        const val CLICK_SIZE_RATIO_MARGIN = 0.1f
    }
}
