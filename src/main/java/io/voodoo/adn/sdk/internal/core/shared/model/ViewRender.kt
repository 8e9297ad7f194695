package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Size and margins are in pixels.
 */
data class ViewSize(val width: Int, val height: Int)

data class ViewMargins(val start: Int, val top: Int, val end: Int, val bottom: Int)

enum class ViewAlignment { TOP_START, TOP_END, BOTTOM_START, BOTTOM_END }

/**
 * Drawable resource ids.
 */
class ViewIcons(val primary: Int, val secondary: Int? = null)

/**
 * Share of the button that takes taps; valueAfterClick, when given, replaces it once the ad was
 * clicked.
 */
class ViewClickRatio(ratio: Float, ratioFullScreen: Float? = null) {
    /**
     * A share of the button, so 1.0 is the whole button.
     */
    val value: Float = ratio
    val valueAfterClick: Float? = ratioFullScreen
}

/**
 * How a countdown button shows the time left; timeInterval is its tick in milliseconds.
 */
enum class CountdownRenderMode(val timeInterval: Long) {
    /**
     * PROGRESS_ICON ticks ten times a second; the other modes tick once a second.
     */
    PROGRESS_ICON(100L),
    TEXT_ICON(1000L),
    INVISIBLE_ICON(1000L),
}

/**
 * Where a button sits in its parent.
 */
abstract class ButtonRender(
    val size: ViewSize,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
)

/**
 * clickSizeRatio sets the tap area; the other fields style the countdown for its mode.
 */
open class CountdownButtonRender(
    val mode: CountdownRenderMode,
    size: ViewSize,
    val textSize: Int,
    val tint: Int,
    val progressTint: Int,
    alignment: ViewAlignment,
    margins: ViewMargins,
    val icons: ViewIcons,
    val clickSizeRatio: ViewClickRatio,
) : ButtonRender(size, alignment, margins)

open class IconButtonRender(
    size: ViewSize,
    alignment: ViewAlignment,
    margins: ViewMargins,
    val icons: ViewIcons,
    val tint: Int,
) : ButtonRender(size, alignment, margins)
