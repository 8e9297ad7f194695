/*
 * Bridges WebView callbacks to an optional AdnInAppBrowserListener and routes link clicks: page
 * start, finish and main-frame errors are forwarded, while LinkClassifier picks which navigations
 * go to DeeplinkHandler. The listener can be swapped or cleared at any time with setListener; with
 * none set, events are dropped.
 */
package io.adn.sdk.internal.ui.common.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError

internal class AdnWebViewClient(
    private val linkClassifier: LinkClassifier,
    private val deeplinkHandler: DeeplinkHandler,
) : WebViewClient() {
    private var adnInAppBrowserListener: AdnInAppBrowserListener? = null

    fun setListener(adnInAppBrowserListener: AdnInAppBrowserListener?) {
        this.adnInAppBrowserListener = adnInAppBrowserListener
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
        url?.let { adnInAppBrowserListener?.onPageStarted(it) }
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        url?.let { adnInAppBrowserListener?.onPageFinished(it) }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        super.onReceivedError(view, request, error)
        // A null error or any code other than timeout, connect or host lookup maps to
        // UnknownError; connect and host-lookup failures both become NetworkError.
        val webViewError: AdnWebViewError =
            when (error?.errorCode) {
                WebViewClient.ERROR_TIMEOUT -> AdnWebViewError.TimeoutError
                WebViewClient.ERROR_CONNECT -> AdnWebViewError.NetworkError
                WebViewClient.ERROR_HOST_LOOKUP -> AdnWebViewError.NetworkError
                else -> AdnWebViewError.UnknownError
            }
        // Only the page's own (main-frame) request fails the page; a failed image, script or
        // pixel on it does not. A missing request URL is reported as an empty string.
        if (request?.isForMainFrame != false) {
            // A null request also passes the check above, since only an explicit false skips the
            // report.
            adnInAppBrowserListener?.onPageError(request?.url?.toString().orEmpty(), webViewError)
        }
    }

    /**
     * Returning true cancels the web view's own load, which happens for every deep link.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean = shouldOverrideNavigation(request?.url.toString(), view)

    // Deep links are handed off to an external activity; http(s) links load in the web view.
    private fun shouldOverrideNavigation(
        url: String,
        view: WebView?,
    ): Boolean =
        when (linkClassifier.classify(url)) {
            is LinkType.HttpLink -> false
            is LinkType.DeepLink -> handleDeepLinkNavigation(url, view).let { true }
        }

    /**
     * The Result from the handler is discarded, so a failed launch still counts as handled and the
     * page stays where it was.
     */
    private fun handleDeepLinkNavigation(
        url: String,
        view: WebView?,
    ) = deeplinkHandler.handleDeepLink(view, url)
}
