/*
 * A WebView base that loads either an http URL or raw HTML and suspends until the subclass's web
 * client reports success or failure. load clears the result, picks the path on the main thread,
 * and both paths await the first non-null value of a state flow. That value is set by
 * onLoadSuccess and onLoadError, the WebClientListener callbacks. A failure stays in place: a
 * later success does not overwrite it until the next load resets the flow.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView

import androidx.webkit.WebViewClientCompat

import io.voodoo.adn.sdk.internal.core.shared.model.Result
import io.voodoo.adn.sdk.internal.core.shared.services.isHttpUrl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal abstract class BaseWebView(context: Context) :
  WebView(context.applicationContext), WebClientListener {
  /**
   * Outcome of the current load; null means still pending.
   */
  private val loadResult = MutableStateFlow<Result<Unit, String>?>(null)
  fun setZoomEnabled(isEnabled: Boolean) {
    scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
    isHorizontalScrollBarEnabled = isEnabled
    isVerticalScrollBarEnabled = isEnabled
    setScrollContainer(isEnabled)
    @Suppress("DEPRECATION")
    settings.setSupportZoom(isEnabled)
  }

  fun enableJavaScript() {
    settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      allowFileAccess = false
      allowContentAccess = false
    }
  }

  fun setAutoPlayMediaEnabled(autoPlay: Boolean) {
    settings.mediaPlaybackRequiresUserGesture = !autoPlay
  }

  /**
   * Load the content inside the WebView.
   *
   * There are two ways:
   *  - Load the actual url page when the content is an http url
   *  - Load the content as a raw HTML document otherwise
   *  We need to detect if the string is an url or a raw HTML document
   */
  suspend fun load(content: String): Result<Unit, String> {
    // Cleared first so observeLoadResult cannot return the result of a previous load.
    loadResult.value = null
    Log.d(TAG, "load: $content")
    return withContext(Dispatchers.Main) {
      when {
        content.isHttpUrl() -> loadUrlContent(content)
        else -> loadHtmlContent(content)
      }
    }
  }

  internal suspend fun loadHtmlContent(html: String): Result<Unit, String> {
    webClient.setWaitForWrapperLoadEnabled(html)
    loadDataWithDefaultBaseUrl(html)
    return observeLoadResult()
  }

  internal suspend fun loadUrlContent(url: String): Result<Unit, String> {
    webClient.setWaitForWrapperLoadEnabled(false)
    loadUrl(url)
    return observeLoadResult()
  }

  abstract val webClient: BaseWebViewClient

  override fun shouldOverrideUrlLoading(uri: Uri): Boolean {
    return false
  }

  override fun onLoadSuccess() {
    // An earlier failure wins, so a success reported after an error in the same load is ignored.
    if (loadResult.value is Result.Failure) return
    loadResult.value = Result.Success(Unit)
    Log.d(TAG, "onLoadSuccess")
  }

  override fun onLoadError(error: String) {
    loadResult.value = Result.Failure(error)
    Log.d(TAG, "onLoadError")
  }

  private fun loadDataWithDefaultBaseUrl(data: String) {
    try {
      // The HTML is loaded under a fixed https base URL, so relative references resolve against
      // it; a throw is only logged.
      loadDataWithBaseURL(DEFAULT_BASE_URL, data, "text/html", "utf-8", null)
    } catch (t: Throwable) {
      Log.e(TAG, t.toString())
    }
  }

  fun sendJs(js: String) {
    // Runs the script in the current page through a javascript: URL.
    loadUrl("javascript:$js")
  }

  override fun destroy() {
    (parent as? ViewGroup)?.removeView(this)
    removeAllViews()
    // A plain client replaces the subclass client before the platform destroy, so that client gets
    // no further callbacks.
    webViewClient = WebViewClientCompat()
    super.destroy()
  }

  private suspend fun observeLoadResult(): Result<Unit, String> {
    // Suspends until the flow holds a non-null result; if no callback arrives it waits until the
    // caller is cancelled.
    return loadResult
      .filterNotNull()
      .first()
  }

  companion object {
    const val TAG = "WebView"
    const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net"
  }
}
