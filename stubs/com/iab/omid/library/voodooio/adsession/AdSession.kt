// Stand-in for the Open Measurement SDK's ad session classes (com.iab.omid.library.voodooio):
// only the members the ADN SDK calls. Sessions and events are recorded in memory; nothing is
// measured or sent.
package com.iab.omid.library.voodooio.adsession

import android.view.View
import java.net.URL

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

enum class CreativeType { NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER }

enum class Owner { NATIVE, NONE }

class AdSessionConfiguration private constructor(val creativeType: CreativeType, val impressionOwner: Owner) {
    companion object {
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration(creativeType, impressionOwner)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val url: URL, val parameters: String?) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String, url: URL, parameters: String) =
            VerificationScriptResource(vendorKey, url, parameters)

        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(url: URL) = VerificationScriptResource(null, url, null)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val omidJs: String,
    val verificationScriptResources: List<VerificationScriptResource>,
) {
    companion object {
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJs: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ) = AdSessionContext(partner, omidJs, verificationScriptResources)
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    var adView: View? = null
        private set
    var isStarted = false
        private set
    var isFinished = false
        private set

    fun start() {
        isStarted = true
    }

    fun registerAdView(view: View?) {
        adView = view
    }

    fun finish() {
        isFinished = true
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext) =
            AdSession(configuration, context)
    }
}

/**
 * Records the events the SDK signals; an event needs a started, unfinished session.
 */
class AdEvents private constructor(val adSession: AdSession) {
    val events = mutableListOf<String>()

    fun impressionOccurred() = record("impression")

    fun loaded() = record("loaded")

    fun loaded(vastProperties: com.iab.omid.library.voodooio.adsession.media.VastProperties) = record("loaded")

    private fun record(event: String) {
        check(adSession.isStarted && !adSession.isFinished) { "AdSession is not active" }
        events += event
    }

    companion object {
        @JvmStatic
        fun createAdEvents(adSession: AdSession) = AdEvents(adSession)
    }
}
