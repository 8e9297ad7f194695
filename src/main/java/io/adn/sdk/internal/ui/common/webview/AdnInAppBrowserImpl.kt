/*
 * Adapts one AdnWebView, built by the factory at construction, to the public AdnInAppBrowser
 * interface by forwarding each call to it; the listener is stored on the view's client, which
 * reports page events.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener

internal class AdnInAppBrowserImpl(
    adnWebViewFactory: AdnWebViewFactory,
    context: Context,
) : AdnInAppBrowser {
    private val adnWebView = adnWebViewFactory.create(context)

    override fun getView(): AdnWebView = adnWebView

    override fun loadUrl(url: String) {
        adnWebView.loadUrl(url)
    }

    override fun setListener(listener: AdnInAppBrowserListener?) {
        adnWebView.setAdWebViewListener(listener)
    }

    override fun goBack() {
        adnWebView.goBack()
    }

    override fun reload() {
        adnWebView.reload()
    }

    override fun canGoBack(): Boolean = adnWebView.canGoBack()

    override fun canGoForward(): Boolean = adnWebView.canGoForward()

    override fun goForward() {
        adnWebView.goForward()
    }

    override fun release() {
        // Loading is stopped and the chrome client detached before destroy(), after which this
        // instance must not be used again.
        with(adnWebView) {
            stopLoading()
            webChromeClient = null
            removeAllViews()
            destroy()
        }
    }
}
