package examples

import android.util.Base64
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.idleMainUntil
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnSdk
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserListener
import io.adn.sdk.publisher.inappbrowser.AdnWebViewError
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app example: a host app under Robolectric that uses the io.adn SDK through AdnSdk, with the
 * ad server and Play Store stand-ins. Run: mvn -B test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        AdnSdk.setVerbose(true)
        println("ad server stand-in: ${AdnSdkHost.server.url}")
        println("initialize: ${AdnSdkHost.initialize(app)}, isInitialized: ${AdnSdk.isInitialized()}")
        println("version: ${AdnSdk.getVersion()}")

        AdnSdk.setHasUserConsent(true)
        AdnSdk.setDoNotSell(false)
        AdnSdk.setMediationType(AdnMediationType.LEVEL_PLAY)
        AdnSdk.setTestMode(true)
        AdnSdk.setAdsMuted(true)
        AdnSdk.setPublisherSignals("""{"level":12}""")
        AdnSdk.setPublisherSignals(mapOf("segment" to "collectors"))
        AdnSdk.setSdkParameter("diagnostic_sampling_percentage", 10)
        println("debug info: ${AdnSdk.logSdkDebugInfo()}")

        val token = CompletableFuture<String>()
        AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { token.complete(it) }
        val bidToken = token.get(10, TimeUnit.SECONDS)
        println("bid token: $bidToken")
        println("bid token data: ${String(Base64.decode(bidToken, Base64.NO_WRAP))}")

        AdnSdkHost.server.requests().filter { it.path == "/install" }
            .forEach { println("attribution callback received by the stand-in: ${it.path}?${it.query}") }

        val browser = AdnSdk.createInAppBrowser(app)
        browser.setListener(object : AdnInAppBrowserListener {
            override fun onPageStarted(url: String) = println("browser page started: $url")
            override fun onPageFinished(url: String) = println("browser page finished: $url")
            override fun onPageError(url: String, error: AdnWebViewError) = println("browser error: $url ${error.message}")
        })
        browser.loadUrl("https://shop.example/offer")
        println("browser loaded: ${shadowOf(browser.getView() as android.webkit.WebView).lastLoadedUrl}")
        browser.release()
        idleMainUntil(200) { false }
    }
}
