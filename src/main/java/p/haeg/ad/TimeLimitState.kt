package p.haeg.ad

/**
 * The time limit of a fullscreen format as the dashboard shows it.
 */
sealed class TimeLimitState {
    object Disabled : TimeLimitState()

    object Unlimited : TimeLimitState()

    data class Limited(val text: String) : TimeLimitState()

    /**
     * These labels are fixed English strings rather than string resources.
     */
    fun toDisplayText(): DisplayText = when (this) {
        Disabled -> TextValue("Disabled")
        Unlimited -> TextValue("Unlimited")
        is Limited -> TextValue(text)
    }

    companion object {
        val formatter = Formatter
    }

    object Formatter {
        /**
         * false reads "Disabled", the same label as the Disabled state.
         */
        fun format(enabled: Boolean): String = if (enabled) "Enabled" else "Disabled"
    }
}
