/*
 * Builds an Open Measurement video session in four steps (configuration, context, session, then
 * its event objects), and a failure in each step is thrown as an AdException of its own Omid kind.
 * The result is kept in activeSession, and every tracking method goes through runOnSession, so
 * each does nothing before a session is created, after stopSession, or when the OM SDK throws.
 * stopSession finishes the session and drops it, so tracking again needs a new
 * createVideoAdSession.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.adsession.AdSessionConfiguration
import com.iab.omid.library.voodooio.adsession.AdSessionContext
import com.iab.omid.library.voodooio.adsession.CreativeType
import com.iab.omid.library.voodooio.adsession.ImpressionType
import com.iab.omid.library.voodooio.adsession.Owner
import com.iab.omid.library.voodooio.adsession.Partner
import com.iab.omid.library.voodooio.adsession.media.InteractionType
import com.iab.omid.library.voodooio.adsession.media.MediaEvents
import com.iab.omid.library.voodooio.adsession.media.Position
import com.iab.omid.library.voodooio.adsession.media.VastProperties
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents.VideoAdSessionWithEvents

/**
 * Holds one Open Measurement video session, whose media events are signalled by the SDK's player.
 * Like the native provider, calls without a session, or that the session refuses, do nothing.
 */
internal class OmidVideoSessionProvider(
    private val storageRepository: StorageRepository,
    private val configuration: AdMeasurementConfiguration,
) : OmidSessionProvider {
    /**
     * Null until a session is created and after stopSession; it is set only when all four creation
     * steps succeed, so a failed creation leaves the previous value in place.
     */
    private var activeSession: VideoAdSessionWithEvents? = null

    fun createVideoAdSession(adMeasurementVerificationResources: List<AdMeasurementVerificationResource>) {
        // Impression and media events are both owned by the native layer, and the impression
        // counts from the start of rendering.
        val adSessionConfiguration =
            runCatching {
                AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.BEGIN_TO_RENDER,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false,
                )
            }.getOrElse { throw AdException(AdError.OmidConfigurationFailure, it.message) }
        // The OM SDK script is read from the cache file of its URL, or the fallback file; a failed
        // read or a malformed verification URL makes creation fail as OmidContextFailure.
        val adSessionContext =
            runCatching {
                AdSessionContext.createNativeAdSessionContext(
                    Partner.createPartner(PARTNER_NAME, "4.20.0"),
                    storageRepository.getCachedFile(OMID_SDK_JS_URL, FALLBACK_OMID_SDK_JS_FILE_NAME).readText(),
                    getVerificationScriptResources(adMeasurementVerificationResources),
                    null,
                    null,
                )
            }.getOrElse { throw AdException(AdError.OmidContextFailure, it.message) }
        val adSession =
            runCatching { AdSession.createAdSession(adSessionConfiguration, adSessionContext) }
                .getOrElse { throw AdException(AdError.OmidSessionFailure, it.message) }
        // Bundles the session with its own AdEvents and MediaEvents, so every tracking call below
        // reaches the objects made for this session.
        activeSession =
            runCatching {
                VideoAdSessionWithEvents(adSession, AdEvents.createAdEvents(adSession), MediaEvents.createMediaEvents(adSession))
            }.getOrElse { throw AdException(AdError.OmidAdEventFailure, it.message) }
    }

    override fun startSession() = runOnSession { it.adSession.start() }

    override fun registerAdSessionView(view: View) = runOnSession { it.adSession.registerAdView(view) }

    override fun trackImpression() = runOnSession { it.adEvents.impressionOccurred() }

    /**
     * Tells the OM SDK the ad has loaded, as standalone autoplay media; the skip offset is passed
     * only when the configuration marks the ad skippable.
     */
    override fun trackAdLoad() =
        runOnSession {
            val properties =
                if (configuration.isSkippable) {
                    VastProperties.createVastPropertiesForSkippableMedia(configuration.skipOffsetSeconds, true, Position.STANDALONE)
                } else {
                    VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
                }
            it.adEvents.loaded(properties)
        }

    /**
     * The session is finished first and dropped even when finish throws, because runOnSession
     * swallows the exception; later calls then do nothing.
     */
    override fun stopSession() {
        runOnSession { it.adSession.finish() }
        activeSession = null
    }

    /**
     * durationSeconds is the media length in seconds; volume is the player volume, which the
     * controller sends as 0 or 1.
     */
    fun trackStart(durationSeconds: Float, volume: Float) = runOnSession { it.mediaEvents.start(durationSeconds, volume) }

    fun trackFirstQuartile() = runOnSession { it.mediaEvents.firstQuartile() }

    fun trackMidpoint() = runOnSession { it.mediaEvents.midpoint() }

    fun trackThirdQuartile() = runOnSession { it.mediaEvents.thirdQuartile() }

    fun trackComplete() = runOnSession { it.mediaEvents.complete() }

    /**
     * true is signalled as resume and false as pause; the first play is signalled by trackStart
     * instead.
     */
    fun trackPlaying(isPlaying: Boolean) = runOnSession { if (isPlaying) it.mediaEvents.resume() else it.mediaEvents.pause() }

    fun trackVolume(volume: Float) = runOnSession { it.mediaEvents.volumeChange(volume) }

    fun trackClick() = runOnSession { it.mediaEvents.adUserInteraction(InteractionType.CLICK) }

    /**
     * Runs action on the active session when there is one, and swallows any exception, so an OM
     * SDK failure never reaches the caller.
     */
    private inline fun runOnSession(action: (VideoAdSessionWithEvents) -> Unit) {
        runCatching { activeSession?.let(action) }
    }
}
