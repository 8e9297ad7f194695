/*
 * Builds one OMID native-display ad session with its event emitter and stores it as the active
 * session, which the interface methods then share. createNativeAdSession must run first. Before
 * it, and after stopSession, startSession throws, while view registration, impression tracking and
 * load tracking silently do nothing. The overloads at the end act on a session passed in by the
 * caller instead.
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
import com.iab.omid.library.voodooio.adsession.VerificationScriptResource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents
import io.adn.sdk.internal.thirdparty.omsdk.model.AdSessionWithEvents.NativeDisplayAdSessionWithEvents

internal class OmidNativeSessionProvider(
    private val storageRepository: StorageRepository,
) : OmidSessionProvider {

    /**
     * Null until createNativeAdSession finishes every step, and null again after stopSession. A
     * later creation overwrites it.
     */
    private var activeSession: NativeDisplayAdSessionWithEvents? = null

    /**
     * A missing session or a throw from start is rethrown to the caller.
     */
    override fun startSession() {
        // requireNotNull throws IllegalArgumentException with this message, and getOrThrow
        // rethrows that or any exception from start unchanged.
        runCatching {
            val currentSession = requireNotNull(activeSession) { "No active session to start" }
            currentSession.adSession.start()
        }.getOrThrow()
    }

    override fun registerAdSessionView(view: View) = runOnSession { currentSession ->
        currentSession.adSession.registerAdView(view)
    }

    override fun trackImpression() = runOnSession { currentSession ->
        currentSession.adEvents.impressionOccurred()
    }

    override fun trackAdLoad() = runOnSession { currentSession ->
        currentSession.adEvents.loaded()
    }

    override fun stopSession() {
        runOnSession { currentSession ->
            currentSession.adSession.finish()
        }
        // Cleared even when finish throws or no session existed, because runOnSession has already
        // swallowed the failure, so a second stop does nothing.
        activeSession = null
    }

    fun createNativeAdSession(adMeasurementVerificationResources: List<AdMeasurementVerificationResource>) {
        val partner = Partner.createPartner(PARTNER_NAME, "4.20.0")
        val omidConfiguration = createNativeSessionConfiguration()
        // The script text is read from the storage repository's cached copy, looked up by
        // OMID_SDK_JS_URL and the fallback file name, before the context is built.
        val omidContext = createAdSessionContext(
            partner = partner,
            omidJs = storageRepository.getCachedFile(OMID_SDK_JS_URL, FALLBACK_OMID_SDK_JS_FILE_NAME).readText(),
            verificationScripts = getVerificationScriptResources(adMeasurementVerificationResources),
        )
        val adSession = createAdSession(omidConfiguration, omidContext)
        val adEvents = createAdEvents(adSession)
        // Reached only if every step above succeeded, so any throw on the way leaves the previous
        // value untouched.
        activeSession = NativeDisplayAdSessionWithEvents(
            adSession = adSession,
            adEvents = adEvents,
        )
    }

    private fun createAdSession(
        adSessionConfiguration: AdSessionConfiguration,
        adSessionContext: AdSessionContext,
    ): AdSession {
        // Each factory wrapper maps the library's throw to an AdException with its own AdError, so
        // the failing step can be told apart. This one and createAdEvents keep the original
        // message.
        return runCatching {
            AdSession.createAdSession(adSessionConfiguration, adSessionContext)
        }.getOrElse { throwable ->
            throw AdException(AdError.OmidSessionFailure, throwable.message)
        }
    }

    private fun createAdEvents(adSession: AdSession): AdEvents {
        return runCatching {
            AdEvents.createAdEvents(adSession)
        }.getOrElse { throwable ->
            throw AdException(AdError.OmidAdEventFailure, throwable.message)
        }
    }

    private fun createAdSessionContext(
        partner: Partner,
        omidJs: String,
        verificationScripts: List<VerificationScriptResource>,
    ): AdSessionContext {
        // Unlike the session and events wrappers, this one and the configuration wrapper drop the
        // original exception's message.
        return runCatching {
            AdSessionContext.createNativeAdSessionContext(
                partner,
                omidJs,
                verificationScripts,
                null,
                null,
            )
        }.getOrElse { throwable ->
            throw AdException(AdError.OmidContextFailure)
        }
    }

    private fun createNativeSessionConfiguration(): AdSessionConfiguration {
        return runCatching {
            AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.NATIVE_DISPLAY,
                ImpressionType.BEGIN_TO_RENDER,
                Owner.NATIVE,
                Owner.NONE,
                false,
            )
        }.getOrElse { throwable ->
            throw AdException(AdError.OmidConfigurationFailure)
        }
    }

    private inline fun runOnSession(
        action: (NativeDisplayAdSessionWithEvents) -> Unit,
    ) {
        // Both the missing-session check and any throw from action end up in a discarded Result,
        // so callers never learn whether the action ran.
        runCatching {
            require(activeSession != null) { "No active session" }
            action(activeSession!!)
        }
    }

    /**
     * These overloads ignore activeSession and act on the session passed in, returning the Result
     * so the caller decides how to treat a failure.
     */
    fun registerAdSessionView(adSessionWithEvents: AdSessionWithEvents, view: View) = runCatching {
        adSessionWithEvents.adSession.registerAdView(view)
    }

    fun trackImpression(adSessionWithEvents: AdSessionWithEvents) = runCatching {
        adSessionWithEvents.adEvents.impressionOccurred()
    }

    fun stopSession(adSessionWithEvents: AdSessionWithEvents) = runCatching {
        adSessionWithEvents.adSession.finish()
    }
}
