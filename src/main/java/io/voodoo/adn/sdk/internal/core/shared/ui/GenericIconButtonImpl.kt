/*
 * Renders an image button whose icon switches between the primary and secondary icons from the
 * last render call, with one tint applied to both.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

import io.voodoo.adn.R
import io.voodoo.adn.sdk.internal.core.shared.model.IconButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewIcons

internal class GenericIconButtonImpl : AppCompatImageButton, GenericIconButton {

    /**
     * Null until render runs, so both show methods do nothing before that.
     */
    private var icons: ViewIcons? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.drawable.adn__icon_button_bgd)
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun render(render: IconButtonRender) {
        runCatching {
            // Stored before showPrimaryIcon, which reads this field.
            icons = render.icons
            showPrimaryIcon()
            imageTintList = ColorStateList.valueOf(render.tint)
        }
    }

    override fun showPrimaryIcon() {
        icons?.primary?.let { setImageResource(it) }
    }

    override fun showSecondaryIcon() {
        icons?.secondary?.let { setImageResource(it) }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override val viewId: Int
        get() = this.id
}
