// Stand-in for the Open Measurement SDK's ad session classes (com.iab.omid.library.voodooio):
// only the members the ADN SDK calls. A session keeps only whether it started and finished, which
// each event checks; nothing is measured or sent.
package com.iab.omid.library.voodooio.adsession

import android.view.View
import java.net.URL

class Partner private constructor() {
    companion object {
        /**
         * Name and version are not checked in this stub, unlike the Open Measurement SDK, which
         * throws on an empty one.
         */
        @JvmStatic
        fun createPartner(name: String, version: String) = Partner()
    }
}

enum class CreativeType { NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

enum class Owner { NATIVE, NONE }

class AdSessionConfiguration private constructor() {
    companion object {
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration()
    }
}

class VerificationScriptResource private constructor() {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String, url: URL, parameters: String) =
            VerificationScriptResource()

        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(url: URL) = VerificationScriptResource()
    }
}

class AdSessionContext private constructor() {
    companion object {
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJs: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ) = AdSessionContext()
    }
}

class AdSession private constructor() {
    var isStarted = false
        private set
    var isFinished = false
        private set

    fun start() {
        isStarted = true
    }

    /**
     * The view is ignored in this stub, while the Open Measurement SDK keeps it as the session's
     * ad view.
     */
    fun registerAdView(view: View?) = Unit

    fun finish() {
        isFinished = true
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) =
            AdSession()
    }
}

/**
 * Checks the events the SDK signals: an event needs a started, unfinished session.
 */
class AdEvents private constructor(private val adSession: AdSession) {
    fun impressionOccurred() = checkActive()

    fun loaded() = checkActive()

    fun loaded(vastProperties: com.iab.omid.library.voodooio.adsession.media.VastProperties) = checkActive()

    private fun checkActive() = check(adSession.isStarted && !adSession.isFinished) { "AdSession is not active" }

    companion object {
        @JvmStatic
        fun createAdEvents(adSession: AdSession) = AdEvents(adSession)
    }
}
