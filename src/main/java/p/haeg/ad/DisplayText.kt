package p.haeg.ad

import android.content.Context

/**
 * A text to show, given as a string resource or as plain text.
 */
sealed class DisplayText {
    abstract fun resolve(context: Context): String

    /**
     * Resource texts always show; a TextValue hides when it is blank.
     */
    open fun isVisible(): Boolean = true
}

data class ResourceText(val resId: Int) : DisplayText() {
    /**
     * An unknown id throws Resources.NotFoundException.
     */
    override fun resolve(context: Context): String = context.getString(resId)
}

data class TextValue(val text: String) : DisplayText() {
    override fun resolve(context: Context): String = text

    override fun isVisible(): Boolean = text.isNotBlank()
}

fun String.toDisplayText(): DisplayText = TextValue(this)
