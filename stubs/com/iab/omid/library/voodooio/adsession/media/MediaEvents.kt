// Stand-in for the Open Measurement SDK's video media events (com.iab.omid.library.voodooio):
// only the members the ADN SDK calls. Events are recorded in memory; nothing is measured or sent.
package com.iab.omid.library.voodooio.adsession.media

import com.iab.omid.library.voodooio.adsession.AdSession

enum class Position { STANDALONE }

enum class InteractionType { CLICK }

class VastProperties private constructor(val isSkippable: Boolean, val skipOffset: Float, val isAutoPlay: Boolean) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForSkippableMedia(skipOffset: Float, isAutoPlay: Boolean, position: Position) =
            VastProperties(true, skipOffset, isAutoPlay)

        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) =
            VastProperties(false, 0f, isAutoPlay)
    }
}

class MediaEvents private constructor(val adSession: AdSession) {
    val events = mutableListOf<String>()

    fun start(duration: Float, mediaPlayerVolume: Float) = record("start")

    fun firstQuartile() = record("firstQuartile")

    fun midpoint() = record("midpoint")

    fun thirdQuartile() = record("thirdQuartile")

    fun complete() = record("complete")

    fun pause() = record("pause")

    fun resume() = record("resume")

    fun volumeChange(mediaPlayerVolume: Float) = record("volumeChange")

    fun adUserInteraction(interactionType: InteractionType) = record("adUserInteraction")

    private fun record(event: String) {
        check(adSession.isStarted && !adSession.isFinished) { "AdSession is not active" }
        events += event
    }

    companion object {
        @JvmStatic
        fun createMediaEvents(adSession: AdSession) = MediaEvents(adSession)
    }
}
