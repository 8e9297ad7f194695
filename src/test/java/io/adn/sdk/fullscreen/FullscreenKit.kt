package io.adn.sdk.fullscreen

import adserver.AdServerStandIn
import android.webkit.WebView
import io.adn.sdk.AdnSdkHost
import io.adn.sdk.internal.data.api.remote.AD_SERVER_URL_PROPERTY
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.util.DataSource

/**
 * The SDK started and pointed at an ad server stand-in of the test's own, which serves a VAST ad
 * (fs-vast.xml: the fs-video.mp4 video with the fs-icon.png icon, then the fs-endcard.png
 * companion), and what the fullscreen tests share.
 */
internal object FullscreenKit {
    /**
     * These click-through targets are written into the VAST below, so tests can compare the URL an
     * opened activity received against them.
     */
    const val LANDING = "https://advertiser.example/landing"
    const val END_CARD_LANDING = "https://advertiser.example/endcard"
    const val ICON_LANDING = "https://advertiser.example/icon"
    val vastFile = AdnSdkHost.adFiles.resolve("fs-vast.xml")
    /**
     * Set by start(). Reading it before start(), directly or through the default argument of
     * vast(), throws.
     */
    lateinit var server: AdServerStandIn

    fun start() {
        AdnSdkHost.initialize(RuntimeEnvironment.getApplication())
        AdnSdkHost.adFiles.resolve("fs-endcard.png").writeBytes(Base64.getDecoder().decode(PNG))
        AdnSdkHost.adFiles.resolve("fs-icon.png").writeBytes(Base64.getDecoder().decode(PNG))
        // The video is 256 bytes counting from 0 to 255, so the file is not empty. Its playing
        // length comes from registerVideo, not from these bytes.
        AdnSdkHost.adFiles.resolve("fs-video.mp4").writeBytes(ByteArray(256) { it.toByte() })
        // The file keeps the {{server}} placeholders as written; vast() returns a filled copy
        // instead.
        vastFile.writeText(VAST)
        server = AdServerStandIn(AdnSdkHost.adFiles)
        System.setProperty(AD_SERVER_URL_PROPERTY, server.url)
    }

    fun stop() {
        server.close()
        // Points the property at the host's shared server URL rather than clearing it.
        System.setProperty(AD_SERVER_URL_PROPERTY, AdnSdkHost.server.url)
    }

    /**
     * Records the listener calls of an ad.
     */
    class Events : AdnFullscreenAdListener {
        /**
         * Holds callback names in arrival order, for example "loaded", "shown", "impression",
         * "closed". The loaded and error fields each keep the last value passed to them.
         */
        val calls = mutableListOf<String>()
        var loaded: AdnAdInfo? = null
        var error: AdnAdError? = null

        override fun onAdLoaded(adInfo: AdnAdInfo) { loaded = adInfo; calls += "loaded" }
        override fun onAdLoadFailed(error: AdnAdError) { this.error = error; calls += "load failed" }
        override fun onAdShown(adInfo: AdnAdInfo?) { calls += "shown" }
        override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) { calls += "show failed" }
        override fun onAdClosed(adInfo: AdnAdInfo?) { calls += "closed" }
        override fun onAdImpression(adInfo: AdnAdInfo?) { calls += "impression" }
        override fun onAdClicked(adInfo: AdnAdInfo?) { calls += "clicked" }
    }

    /**
     * A bid response carrying [adm] and, by scene index, the close delays of its creative configs.
     */
    fun bidPayload(adm: String, vararg closeDelays: Int): String {
        // Each delay becomes a config keyed by its position. bidPayload(adm, 5, 0) gives
        // {"index":0,"close_delay":5} and {"index":1,"close_delay":0}; passing no delays gives an
        // empty list.
        val configs = closeDelays.mapIndexed { index, delay -> """{"index":$index,"close_delay":$delay}""" }
        // Json.encodeToString turns the markup into a quoted JSON string and escapes the XML's
        // quotes, so the response stays valid JSON.
        val bid = """{"id":"bid-7","price":2.5,"crid":"cr-7","adm":${Json.encodeToString(adm)},"ext":{"creative_configs":[${configs.joinToString(",")}]}}"""
        return """{"id":"r","seatbid":[{"bid":[$bid]}]}"""
    }

    /**
     * The media URL is swapped before the general {{server}} replacement, because afterwards the
     * placeholder text it searches for is gone. With the default argument, both steps produce the
     * same URL.
     */
    fun vast(mediaUrl: String = "${server.url}/files/fs-video.mp4"): String =
        VAST.replace("{{server}}/files/fs-video.mp4", mediaUrl).replace("{{server}}", server.url)

    /**
     * The player of the Robolectric host plays the cached video for 10 s.
     */
    fun registerVideo() {
        val url = "${server.url}/files/fs-video.mp4"
        val file = runBlocking { sdkComponents().adSceneLoader.getFile(url, FileContentType.Video) }.getOrThrow().file
        // The shadow player looks media up by data source, so the info is registered under the
        // local file's path, with a 10 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(10_000, 0))
    }

    /**
     * Plays the web engine, which Robolectric lacks: every page a WebView loads finishes.
     */
    @Implements(WebView::class)
    class LoadingWebView : ShadowWebView() {
        /**
         * Asking the shadow for successful page-load callbacks makes each load call the WebView
         * client's page-started and page-finished methods. The shadow applies only where a test's
         * Robolectric config lists it.
         */
        init { performSuccessfulPageLoadClientCallbacks() }
    }

    // A 2x2 PNG.
    private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="

    /**
     * Kotlin fills $LANDING, $END_CARD_LANDING and $ICON_LANDING when the object initializes,
     * while {{server}} stays literal text for vast() to replace. trimIndent strips the common
     * leading indentation.
     */
    private val VAST = """
        <VAST version="3.0"><Ad id="ad-1"><InLine>
          <Impression>{{server}}/track/impression</Impression>
          <Creatives>
            <Creative id="video"><Linear>
              <Duration>00:00:10</Duration>
              <TrackingEvents>
                <Tracking event="start">{{server}}/track/start</Tracking>
                <Tracking event="firstQuartile">{{server}}/track/firstQuartile</Tracking>
                <Tracking event="complete">{{server}}/track/complete</Tracking>
                <Tracking event="mute">{{server}}/track/mute</Tracking>
                <Tracking event="skip">{{server}}/track/skip</Tracking>
              </TrackingEvents>
              <VideoClicks>
                <ClickThrough>$LANDING</ClickThrough>
                <ClickTracking>{{server}}/track/click</ClickTracking>
              </VideoClicks>
              <MediaFiles><MediaFile type="video/mp4">{{server}}/files/fs-video.mp4</MediaFile></MediaFiles>
              <Icons><Icon program="AdChoices">
                <StaticResource creativeType="image/png">{{server}}/files/fs-icon.png</StaticResource>
                <IconClicks><IconClickThrough>$ICON_LANDING</IconClickThrough>
                  <IconClickTracking>{{server}}/track/icon-click</IconClickTracking></IconClicks>
                <IconViewTracking>{{server}}/track/icon-view</IconViewTracking>
              </Icon></Icons>
            </Linear></Creative>
            <Creative id="endcard"><CompanionAds><Companion>
              <StaticResource creativeType="image/png">{{server}}/files/fs-endcard.png</StaticResource>
              <CompanionClickThrough>$END_CARD_LANDING</CompanionClickThrough>
              <CompanionClickTracking>{{server}}/track/endcard-click</CompanionClickTracking>
              <TrackingEvents><Tracking event="creativeView">{{server}}/track/endcard-view</Tracking></TrackingEvents>
            </Companion></CompanionAds></Creative>
          </Creatives>
        </InLine></Ad></VAST>
    """.trimIndent()
}
