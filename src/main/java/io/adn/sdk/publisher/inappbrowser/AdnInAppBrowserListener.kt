package io.adn.sdk.publisher.inappbrowser

/**
 * Page events of an [AdnInAppBrowser].
 */
interface AdnInAppBrowserListener {
    fun onPageStarted(url: String)

    fun onPageFinished(url: String)

    fun onPageError(url: String, error: AdnWebViewError)
}
