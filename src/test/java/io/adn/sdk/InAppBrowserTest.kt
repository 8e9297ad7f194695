/*
 * Drives an AdnInAppBrowser made by AdnSdk.createInAppBrowser by calling, as the web engine would,
 * the WebViewClient it set on its WebView. Each listener callback is recorded as a string in
 * events. Https pages stay in the WebView, while other schemes go out as a VIEW intent. Main-frame
 * load errors reach the listener as AdnWebViewError kinds, and release destroys the view. JUnit
 * makes a new instance of the class for each test, so every test starts with a fresh browser and
 * an empty events list.
 */
package io.adn.sdk

import android.content.Intent
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.RuntimeEnvironment
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val listener = object : AdnInAppBrowserListener {
        override fun onPageStarted(url: String) { events += "started $url" }
        override fun onPageFinished(url: String) { events += "finished $url" }
        override fun onPageError(url: String, error: AdnWebViewError) { events += "error $url ${error.message}" }
    }

    /**
     * The listener is attached before any client call, so every page event is recorded.
     */
    private fun browser(): AdnInAppBrowser = AdnSdk.createInAppBrowser(app).apply { setListener(listener) }

    /**
     * The description is fixed; the assertions compare against the AdnWebViewError's message, so
     * the text here never reaches events.
     */
    private fun error(code: Int) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = "failed"
    }

    private val AdnInAppBrowser.webView get() = getView() as WebView
    /**
     * The client is read through the shadow, which reports the one the browser set on its WebView.
     */
    private val AdnInAppBrowser.client get() = shadowOf(webView).webViewClient

    @Test
    fun httpPageLoadsInTheBrowserAndTheListenerHearsIt() {
        val browser = browser()
        browser.loadUrl("https://shop.example/item")
        assertEquals("https://shop.example/item", shadowOf(browser.webView).lastLoadedUrl)

        // The web engine reports the page to the browser's client, as it would on a device.
        browser.client.onPageStarted(browser.webView, "https://shop.example/item", null)
        browser.client.onPageFinished(browser.webView, "https://shop.example/item")
        // false means the WebView goes on to load the next https page itself rather than handing
        // it elsewhere.
        assertFalse(browser.client.shouldOverrideUrlLoading(browser.webView, webRequest("https://shop.example/next")))
        assertEquals(listOf("started https://shop.example/item", "finished https://shop.example/item"), events)
        // No activity was started, so the https page stayed inside the browser.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun nonHttpLinkOpensAViewIntentInsteadOfLoading() {
        val browser = browser()
        // true tells the WebView not to load the link, because the browser has sent it out as an
        // intent.
        assertTrue(browser.client.shouldOverrideUrlLoading(browser.webView, webRequest("market://details?id=game")))

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=game", intent.dataString)
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // context, not from an activity.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(shadowOf(browser.webView).lastLoadedUrl)
    }

    @Test
    fun webViewErrorsMapToTheirKinds() {
        val browser = browser()
        val url = "https://shop.example/"
        // Maps the codes: TIMEOUT gives TimeoutError, HOST_LOOKUP and CONNECT both give
        // NetworkError, and BAD_URL gives UnknownError.
        browser.client.onReceivedError(browser.webView, webRequest(url), error(WebViewClient.ERROR_TIMEOUT))
        browser.client.onReceivedError(browser.webView, webRequest(url), error(WebViewClient.ERROR_HOST_LOOKUP))
        browser.client.onReceivedError(browser.webView, webRequest(url), error(WebViewClient.ERROR_CONNECT))
        browser.client.onReceivedError(browser.webView, webRequest(url), error(WebViewClient.ERROR_BAD_URL))
        // A failed image on the page does not fail the page.
        browser.client.onReceivedError(browser.webView, webRequest("${url}pixel.png", mainFrame = false), error(WebViewClient.ERROR_CONNECT))
        assertEquals(
            listOf(AdnWebViewError.TimeoutError, AdnWebViewError.NetworkError, AdnWebViewError.NetworkError, AdnWebViewError.UnknownError)
                .map { "error $url ${it.message}" },
            events,
        )
    }

    @Test
    fun releaseDestroysTheWebView() {
        val browser = browser()
        browser.release()
        assertTrue(shadowOf(browser.webView).wasDestroyCalled())
        // Release also clears the chrome client as well as destroying the view.
        assertNull(browser.webView.webChromeClient)
    }
}
