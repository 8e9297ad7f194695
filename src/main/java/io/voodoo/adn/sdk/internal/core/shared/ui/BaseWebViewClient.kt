/*
 * Turns an ad WebView's page events into success and error calls on the WebClientListener. In
 * plain mode, onPageFinished reports success. In wrapper mode, set by either
 * setWaitForWrapperLoadEnabled overload, success waits until the page navigates to a URI for which
 * isAdn() holds, and that URI's host picks the result. Render-process loss and received load
 * errors are reported as errors.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.webkit.WebViewClientCompat

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.sdk.internal.core.shared.services.isAdn

internal open class BaseWebViewClient(private val listener: WebClientListener) : WebViewClientCompat() {

    /**
     * While true, finishing the page load is not taken as success, so only the wrapper's own
     * navigation can report it.
     */
    private var waitForWrapperLoad: Boolean = false

    fun setWaitForWrapperLoadEnabled(enabled: Boolean) {
        this.waitForWrapperLoad = enabled
    }

    /**
     * Turns wrapper mode on exactly when the HTML contains the success marker, since the wrapper
     * that would signal completion is then present.
     */
    fun setWaitForWrapperLoadEnabled(html: String) {
        this.waitForWrapperLoad = html.contains(WRAPPER_SUCCESS)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (waitForWrapperLoad.not()) {
            listener.onLoadSuccess()
        }
    }

    /**
     * Navigations to isAdn() URIs are consumed (true) and never load; other URLs let the listener
     * decide. Any exception returns false, so the WebView loads the URL normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return try {
            val uri = request.url
            if (uri.isAdn()) {
                onWrapperComplete(uri)
                true
            } else {
                listener.shouldOverrideUrlLoading(request.url)
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * The host is the command: host wrapper-success reports success, wrapper-error reports
     * HtmlWrapperError, and any other host, including null, reports HtmlWrapperUnknownCommand.
     */
    private fun onWrapperComplete(uri: Uri) {
        Log.d(TAG, "Html Wrapper Complete : $uri")
        when (uri.host) {
            WRAPPER_SUCCESS -> {
                listener.onLoadSuccess()
            }

            WRAPPER_ERROR -> {
                listener.onLoadError(HTML_WRAPPER_ERROR)
            }

            else -> {
                listener.onLoadError(HTML_WRAPPER_UNKNOWN_COMMAND)
            }
        }
    }

    /**
     * Returning true tells the WebView the app handled the render crash, so the app is not killed
     * along with it.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        listener.onLoadError(AD_WEBVIEW_PROCESS_GONE_ERROR)
        Log.e(TAG, AD_WEBVIEW_PROCESS_GONE_ERROR)
        return true
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        listener.onLoadError(AD_WEBVIEW_ERROR)
        Log.d(TAG, "onReceivedError : $description")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Forward to Embrace's swizzled hook before the default handling.
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    companion object {
        /**
         * Used both as the marker searched for in the HTML and as the URI host that signals
         * success.
         */
        private const val WRAPPER_SUCCESS = "wrapper-success"
        private const val WRAPPER_ERROR = "wrapper-error"

        private const val AD_WEBVIEW_ERROR = "AdWebViewError"
        private const val HTML_WRAPPER_ERROR = "HtmlWrapperError"
        private const val HTML_WRAPPER_UNKNOWN_COMMAND = "HtmlWrapperUnknownCommand"

        private const val AD_WEBVIEW_PROCESS_GONE_ERROR = "AdWebViewProcessGoneError"

        private const val TAG = "WebView"
    }

}
