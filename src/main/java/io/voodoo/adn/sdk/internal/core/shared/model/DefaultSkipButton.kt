/*
 * Skip control built on CountdownButtonRender. By default it shows progress on its icon while
 * counting down. It uses the shared countdown size, text size, button color, countdown progress
 * color, margins and the close drawable, anchored at the top end.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_COLOR
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_BUTTON_TEXT_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.sdk.internal.core.shared.constants.DEFAULT_COUNTDOWN_PROGRESS_COLOR

/**
 * Apart from the render mode, it differs from DefaultCloseButton only in its click ratio: ratio
 * 0.75 with ratioFullScreen 1, against a plain ratio of 1 there. progressTint takes the Long
 * constant through toInt.
 */
class DefaultSkipButton(
    mode: CountdownRenderMode = CountdownRenderMode.PROGRESS_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = DEFAULT_BUTTON_TEXT_SIZE,
    tint: Int = DEFAULT_BUTTON_COLOR,
    progressTint: Int = DEFAULT_COUNTDOWN_PROGRESS_COLOR.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.adn__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(
        ratio = 0.75f,
        ratioFullScreen = 1f),
) : CountdownButtonRender(
    mode = mode,
    size = size,
    textSize = textSize,
    tint = tint,
    progressTint = progressTint,
    alignment = alignment,
    margins = margins,
    icons = ViewIcons(icon),
    clickSizeRatio = clickSizeRatio,
)
