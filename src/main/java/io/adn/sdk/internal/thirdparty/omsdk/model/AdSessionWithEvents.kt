/*
 * Bundles an Open Measurement ad session with the publishers of its events, so one value lets a
 * caller drive the session and report ad events; the video variant also carries media events for
 * playback.
 */
package io.adn.sdk.internal.thirdparty.omsdk.model

import com.iab.omid.library.voodooio.adsession.AdEvents
import com.iab.omid.library.voodooio.adsession.AdSession
import com.iab.omid.library.voodooio.adsession.media.MediaEvents

/**
 * An Open Measurement session with the event publishers made for it.
 */
internal sealed interface AdSessionWithEvents {
    val adSession: AdSession
    val adEvents: AdEvents

    data class NativeDisplayAdSessionWithEvents(
        override val adSession: AdSession,
        override val adEvents: AdEvents,
    ) : AdSessionWithEvents

    data class VideoAdSessionWithEvents(
        override val adSession: AdSession,
        override val adEvents: AdEvents,
        val mediaEvents: MediaEvents,
    ) : AdSessionWithEvents
}
