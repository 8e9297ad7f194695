/*
 * Renders a text button whose text colour, size, border and fill come from a TextButtonRender.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import io.voodoo.adn.sdk.internal.core.shared.model.TextButtonRender

internal class GenericTextButtonImpl : AppCompatTextView, GenericTextButton {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun render(render: TextButtonRender) {
        runCatching {
            setTextColor(render.tint)
            setTextSize(render.textSize)

            // The cast throws if the background is not a GradientDrawable; runCatching swallows
            // it, so text colour and size stay set but no border or fill is applied.
            val bgd = background as GradientDrawable
            // mutate gives this view its own drawable state, so the new stroke and colour do not
            // spread to other views that share the same background resource.
            bgd.mutate()
            bgd.setStroke(1.getDp(), render.tint)
            bgd.setColor(render.backgroundTint)
        }
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override val viewId: Int
        get() = this.id
}
