/*
 * Default sizes, margins, colors, text size and close delay shared by ad buttons and screens.
 * Sizes and margins go through the dp extension, so they scale with screen density, while colors
 * are raw ARGB values.
 */
package io.voodoo.adn.sdk.internal.core.shared.constants

import android.graphics.Color
import io.voodoo.adn.sdk.internal.core.shared.model.ViewMargins
import io.voodoo.adn.sdk.internal.core.shared.model.ViewSize
import io.voodoo.adn.sdk.internal.core.shared.ui.dp

internal val DEFAULT_BUTTON_SIZE = ViewSize(
    width = 24.dp,
    height = 24.dp,
)
internal val DEFAULT_COUNTDOWN_BUTTON_SIZE = ViewSize(
    width = 28.dp,
    height = 28.dp,
)
internal val DEFAULT_BUTTON_MARGINS = ViewMargins(
    10.dp,
    30.dp,
    10.dp,
    36.dp,
)
internal val DEFAULT_CTA_BUTTON_MARGINS = ViewMargins(
    10.dp,
    30.dp,
    12.dp,
    28.dp,
)

internal const val DEFAULT_CTA_BUTTON_BGD = 0x29000000
/**
 * Kept as a Long because the literal does not fit in a signed Int. The close and skip buttons
 * convert it with toInt before use.
 */
internal const val DEFAULT_COUNTDOWN_PROGRESS_COLOR = 0xFF848484L
internal const val DEFAULT_PLAYER_PROGRESS_COLOR = 0xFF1877F2.toInt()
internal const val DEFAULT_BACKGROUND_COLOR = 0xFF0C0C0C.toInt()
internal const val DEFAULT_BUTTON_COLOR = Color.WHITE
internal const val DEFAULT_BUTTON_TEXT_SIZE = 16
internal const val DEFAULT_CLOSE_DELAY_SECONDS: Int = 5
