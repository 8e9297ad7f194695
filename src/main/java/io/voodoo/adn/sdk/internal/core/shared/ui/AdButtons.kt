/*
 * Declares the button contracts of the ad screens. Every button exposes a view id, which
 * alignChild uses to find its view in the parent, and a visibility switch. Countdown buttons add
 * timing, click, look and lifecycle controls. Icon buttons add a click handler and switch between
 * their primary and secondary icons.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.net.Uri
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.CountdownRenderMode
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender

internal interface AdButton {
    val viewId: Int
    fun setVisible(visible: Boolean)
}

internal interface CountdownButton : AdButton {
    fun registerLifeCycle(lifecycle: Lifecycle)
    fun destroy()
    fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode)
    fun setOnClick(onClick: () -> Unit)
    fun startCountdown()
    fun cancelCountDown()
    fun render(render: CountdownButtonRender)
    fun setClickSizeRatioAfterClick()
    fun setDebuggable(debugEnabled: Boolean)
    fun setTag(key: String)
}

internal interface GenericIconButton : AdButton {
    fun setOnClick(onClick: () -> Unit)
    fun render(render: IconButtonRender)
    fun showPrimaryIcon()
    fun showSecondaryIcon()
}

/**
 * What a web view's client reports back to it.
 */
internal interface WebClientListener {
    fun shouldOverrideUrlLoading(uri: Uri): Boolean
    fun onLoadSuccess()
    fun onLoadError(error: String)
}
