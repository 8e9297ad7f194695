/*
 * A WebView preconfigured for ad landing pages: construction applies its settings and installs an
 * AdnWebViewClient that decides which links open externally and reports page events to a listener.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener

internal class AdnWebView
    /**
     * The overloads let Android inflate it from layout XML with only a context and attributes; the
     * default client then gets its own classifier and handler.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        private val adnWebViewClient: AdnWebViewClient = AdnWebViewClient(LinkClassifier(), DeeplinkHandler()),
    ) : WebView(context, attrs) {
        init {
            setupWebView()
        }

        private fun setupWebView() {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                mediaPlaybackRequiresUserGesture = false
            }
            webViewClient = adnWebViewClient
            webChromeClient = WebChromeClient()
        }

        fun setAdWebViewListener(listener: AdnInAppBrowserListener?) {
            adnWebViewClient.setListener(listener)
        }
    }
