// Stand-in for the Open Measurement SDK's video media events (com.iab.omid.library.voodooio):
// only the members the ADN SDK calls. Each event checks that its session is active; nothing is
// measured or sent.
package com.iab.omid.library.voodooio.adsession.media

import com.iab.omid.library.voodooio.adsession.AdSession

enum class Position { STANDALONE }

enum class InteractionType { CLICK }

class VastProperties private constructor() {
    companion object {
        @JvmStatic
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties()

        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties()
    }
}

class MediaEvents private constructor(private val adSession: AdSession) {
    fun start(duration: Float, mediaPlayerVolume: Float) = checkActive()

    fun firstQuartile() = checkActive()

    fun midpoint() = checkActive()

    fun thirdQuartile() = checkActive()

    fun complete() = checkActive()

    fun pause() = checkActive()

    fun resume() = checkActive()

    fun volumeChange(mediaPlayerVolume: Float) = checkActive()

    fun adUserInteraction(interactionType: InteractionType) = checkActive()

    private fun checkActive() = check(adSession.isStarted && !adSession.isFinished) { "AdSession is not active" }

    companion object {
        @JvmStatic
        fun createMediaEvents(adSession: AdSession) = MediaEvents(adSession)
    }
}
