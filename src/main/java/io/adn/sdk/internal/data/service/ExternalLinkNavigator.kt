package io.adn.sdk.internal.data.service

/**
 * Opens an ad's link outside the app: in the browser, or in the app a deep link names.
 */
internal interface ExternalLinkNavigator {
    /**
     * Returns false when no app can open the link.
     */
    fun open(url: String): Boolean
}
