package io.adn.sdk.internal.ui.common.webview

import android.net.Uri

internal class LinkClassifier {
    private val httpSchemes = setOf("http", "https")

    fun classify(url: String): LinkType {
        // A parse failure or missing scheme yields null and falls to DeepLink; "HTTPS" matches
        // after lowercasing.
        val scheme = runCatching { Uri.parse(url) }.getOrNull()?.scheme?.lowercase()
        return when (scheme) {
            in httpSchemes -> LinkType.HttpLink(url)
            else -> LinkType.DeepLink(url)
        }
    }
}
