package p.haeg.ad

/**
 * A step of an ad format's integration as the dashboard shows it; each WAITING_ state is followed
 * by the state that ends it.
 */
enum class AdStatus(private val text: String) {
    WAITING_INIT("Waiting for initialization"),
    INITIALIZED("Initialized"),
    WAITING_IMPRESSION("Waiting for an impression"),
    IMPRESSION_RECEIVED("Impression received"),
    WAITING_TIME_LIMIT("Waiting for a time limit check"),
    TIME_LIMIT_APPLIED("Time limit applied"),
    TIME_LIMIT_DISABLED("Time limit disabled");

    /**
     * toString returns the dashboard text, so logs and string templates show it instead of the
     * name.
     */
    override fun toString() = text
}
