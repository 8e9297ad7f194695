/*
 * Serves the SDK's bundled MRAID script to ad WebViews. Each request URL ending in mraid.js is
 * rewritten to the asset loader's domain, which answers only requests on that domain, so other
 * URLs fall through to the WebView's normal network load. Page-start callbacks go to an Embrace
 * hook before the base client handles them.
 */
package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.webkit.WebViewAssetLoader

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebViewClient
import io.voodoo.adn.sdk.internal.core.shared.ui.WebClientListener

internal class MraidWebViewClient(context: Context, listener: WebClientListener) :
    BaseWebViewClient(listener) {

    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        return try {
            assetLoader.shouldInterceptRequest(resolveMraidJsPath(request))
        } catch (ignore: Throwable) {
            // Returning null on any failure lets the WebView load the request itself.
            null
        }
    }

    // Replace mraid.js by our local mraid.js file
    private fun resolveMraidJsPath(request: WebResourceRequest): Uri {
        var path = request.url?.toString().orEmpty()
        if (path.endsWith(MRAID_JS_MATCHER)) {
            Log.w("WebView", "Replacing $MRAID_JS_MATCHER with assets version")
            path = "https://appassets.androidplatform.net/$ASSETS_MRAID_JS"
        }
        return Uri.parse(path)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The Embrace hook runs before the base class handles the page start.
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    companion object {
        private const val MRAID_JS_MATCHER = "mraid.js"
        private const val ASSETS_MRAID_JS = "adn.mraid.js"
    }
}
