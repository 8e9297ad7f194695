package io.voodoo.adn.sdk.internal.core.shared.services

import android.content.Context
import android.webkit.WebSettings

/**
 * Implementation of [UserAgentService] that will create a user agent string as close as possible as the one used by a webview.
 */
class WebBrowserUserAgentService(val context: Context) : UserAgentService {
  /**
   * Computed once on first use, because asking the WebView for its default user agent is costly.
   */
  private val ua: String by lazy {
    var ua = "Mozilla/5.0 (Linux; Android 12; Pixel 6 Build/SD1A.210817.023; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.71 Mobile Safari/537.36"
    try {
      // This can throw when no WebView is available; the fixed string above is then returned
      // instead.
      ua = WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
    }
    ua
  }

  override operator fun invoke(): String {
    return ua
  }
}
