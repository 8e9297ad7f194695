package io.adn.sdk.internal.domain.model.privacy

/**
 * The user's privacy choices as the publisher set them; null until set.
 */
internal data class PrivacyInfo(
    var hasUserConsent: Boolean? = null,
    var doNotSell: Boolean? = null,
) {
    /**
     * Personal data may be used only with consent and without a do-not-sell mandate.
     */
    fun canUseData(): Boolean = hasUserConsent == true && doNotSell != true
}
