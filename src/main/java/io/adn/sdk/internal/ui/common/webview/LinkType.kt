package io.adn.sdk.internal.ui.common.webview

/**
 * How the in-app browser treats a link: http(s) loads in place, anything else leaves the app.
 */
internal sealed class LinkType {
    /**
     * These are data classes, so links with equal URLs compare equal.
     */
    data class HttpLink(val url: String) : LinkType()

    data class DeepLink(val url: String) : LinkType()
}
