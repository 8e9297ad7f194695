package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.content.Context
import android.graphics.Color
import android.net.Uri
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebView
import io.voodoo.adn.sdk.internal.core.shared.ui.BaseWebViewClient

/**
 * Web view of an MRAID creative: mraid.js is served from the assets, and mraid:// navigations go
 * to onMraidCommand instead of loading.
 */
internal class MraidWebView(context: Context) : BaseWebView(context) {
    override val webClient: BaseWebViewClient = MraidWebViewClient(context, this)
    var onMraidCommand: ((Uri) -> Unit)? = null

    init {
        // Installed in init so every load, the first included, goes through webClient.
        webViewClient = webClient
        enableJavaScript()
        setZoomEnabled(false)
        setAutoPlayMediaEnabled(true)
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun shouldOverrideUrlLoading(uri: Uri): Boolean {
        // Uri schemes that are null or differ in case from "mraid" are not commands, so they load
        // normally; isAdn, by contrast, ignores case.
        if (uri.scheme != MRAID_SCHEME) return false
        onMraidCommand?.invoke(uri)
        return true
    }

    companion object {
        const val MRAID_SCHEME = "mraid"
    }
}
