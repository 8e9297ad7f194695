package io.adn.sdk.fullscreen

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Loading interstitial and rewarded ads through the request use case of FullscreenAdHandler.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdLoadTest {
    @get:Rule
    val files = TemporaryFolder()
    private lateinit var kit: FullscreenKit

    @Before
    fun setUp() {
        kit = FullscreenKit(files.root)
    }

    @After
    fun tearDown() = kit.close()

    private fun load(request: AdnAdRequest, placement: AdnAdPlacement = AdnAdPlacement.INTERSTITIAL) =
        runBlocking { kit.requestFullscreenAdUseCase()(placement, request) }

    @Test
    fun interstitialAndRewardedBidsFromTheServerLoadTheVideoAndEndCard() {
        val placements = listOf(Triple(AdnAdPlacement.INTERSTITIAL, "interstitial", 1.5), Triple(AdnAdPlacement.REWARDED, "rewarded", 4.0))
        for ((placement, kind, price) in placements) {
            kit.server.serve(kind, files.root.resolve("vast.xml"), price)
            val ad = load(AdnAdRequest.AdBidFetchRequest(placement), placement).getOrThrow()

            val (video, endCard) = ad.scenes
            assertEquals("${kit.server.url}/files/video.mp4", (video as FullscreenAdScene.Video).url)
            assertEquals(FullscreenKit.END_CARD_LANDING, (endCard as FullscreenAdScene.Image).clickThroughUrl)
            assertEquals(listOf("${kit.server.url}/track/impression"), ad.impressionTrackers)
            val info = ad.toPublicAdInfo()
            assertEquals(price, info.price, 0.0)
            assertEquals("vast", info.creativeId)
            assertTrue(info.id!!.startsWith("bid-"))
            // Both files are in the cache.
            assertTrue(runBlocking { kit.sceneLoader.getFile(endCard.url, FileContentType.Image) }.getOrThrow().fromCache)
            assertTrue(runBlocking { kit.sceneLoader.getFile(video.url, FileContentType.Video) }.getOrThrow().fromCache)
        }
    }

    @Test
    fun bidCarriedByTheRequestGivesEachSceneItsConfig() {
        val html = "<html><body><script src=\"mraid.js\"></script>Play</body></html>"
        val ad = load(AdnAdRequest.bidRequest("p", kit.bidPayload(html, 3))).getOrThrow()

        val scene = ad.scenes.single() as FullscreenAdScene.Html
        assertEquals(html, scene.content)
        assertEquals(3, scene.config?.closeConfig?.delay)
        assertEquals(null, kit.server.requests().firstOrNull { it.path == "/bid" })

        val vast = load(AdnAdRequest.bidRequest("p", kit.bidPayload(kit.vast(), 2, 6))).getOrThrow()
        assertEquals(listOf(2, 6), vast.scenes.map { it.config?.closeConfig?.delay })
    }

    @Test
    fun bidThatCannotBeParsedFailsWithParseResponseError() {
        val error = load(AdnAdRequest.bidRequest("p", "{not a bid")).exceptionOrNull() as AdException
        assertEquals(AdError.ParseResponseError, error.error)
    }

    @Test
    fun creativeFileThatFailsToDownloadFailsWithAssetDownloadError() {
        File(files.root, "endcard.png").delete()
        val error = load(AdnAdRequest.bidRequest("p", kit.bidPayload(kit.vast()))).exceptionOrNull() as AdException
        assertEquals(AdError.AssetDownloadError, error.error)
    }
}
