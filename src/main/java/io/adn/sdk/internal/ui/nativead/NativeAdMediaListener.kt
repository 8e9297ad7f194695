/*
 * Callbacks from a native ad's media view model about display, visibility changes and clicks.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.model.ui.RenderingState

internal interface NativeAdMediaListener {
    fun onMediaDisplayed()

    fun onMediaVisibilityChange(isVisible: Boolean, renderingState: RenderingState)

    fun onMediaClicked()
}
