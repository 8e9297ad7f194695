/*
 * Builds web views that share one LinkClassifier and DeeplinkHandler but each get a fresh client,
 * so listeners stay per view.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context

internal class AdnWebViewFactory(
    private val linkClassifier: LinkClassifier = LinkClassifier(),
    private val deeplinkHandler: DeeplinkHandler = DeeplinkHandler(),
) {
    fun create(context: Context) =
        AdnWebView(
            context = context,
            adnWebViewClient = AdnWebViewClient(linkClassifier, deeplinkHandler),
        )
}
