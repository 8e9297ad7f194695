/*
 * Runs VAST markup through VastLoaderImpl with a tracker that appends every tracked URL to hits,
 * then checks what was parsed and which URLs were hit. The first test feeds one linear creative's
 * tracking into AdVideoTrackerImpl and steps the playback progress to see which milestones fire.
 * The second test loads markup that has no ad and checks its error tracker.
 */
package io.adn.sdk.nativead

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.mapToAdVideoTracking
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.repository.AdTracker
import io.ktor.client.HttpClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * VAST markup given inline (as fullscreen bids carry it): creatives, offsets, and the video
 * trackers' once-only and macro rules.
 */
class VastTest {
    private val hits = mutableListOf<String>()
    private val adTracker = object : AdTracker {
        override fun track(urls: List<String>) = hits.addAll(urls)
    }
    /**
     * The loader is invoked with the markup itself. adTracker is shared, so hits from the loader
     * and from the video tracker land in the same list.
     */
    private val loader = VastLoaderImpl(VastParser(), RemoteDataSource(HttpClient()), adTracker)

    @Test
    fun inlineVastGivesLinearAndCompanionAndTracksEachMilestoneOnce() {
        val ad = runBlocking { loader(VAST) }.getOrThrow()
        val linear = ad.creatives[0] as VastCreative.Linear
        val companion = ad.creatives[1] as VastCreative.Companion
        assertEquals(listOf(VastResource.Static("http://t/c.png", "image/png")), companion.resources)
        assertEquals(listOf("http://t/imp"), ad.impressionTracking)

        // The media URL given here is the value used to fill the [ASSETURI] macro.
        val tracker = AdVideoTrackerImpl("http://t/v.mp4", linear.tracking.mapToAdVideoTracking(), adTracker)
        // Progress is given as (position, duration) in ms. At 0 of 8 000, start fires. At 4 000,
        // both the 25% and 50% marks are reached, so firstQuartile, midpoint and the 50% progress
        // tracker fire together. At 4 500, none of them repeats.
        tracker.trackProgress(PlaybackProgress(0, 8_000))
        tracker.trackProgress(PlaybackProgress(4_000, 8_000))
        tracker.trackProgress(PlaybackProgress(4_500, 8_000))
        tracker.trackMuteState(true)
        // The progress URL shows the macros: [CONTENTPLAYHEAD] becomes the 4 000 ms playhead,
        // 00:00:04.000, and [ASSETURI] becomes the percent-encoded media URL. The XML &amp; reads
        // as a plain &.
        assertEquals(
            listOf("http://t/start", "http://t/q1", "http://t/mid", "http://t/p?at=00:00:04.000&u=http%3A%2F%2Ft%2Fv.mp4", "http://t/mute"),
            hits,
        )
    }

    @Test
    fun vastWithoutCreativeHitsItsErrorTrackerAndFails() {
        // A VAST holding only an Error element has no creative, so the load fails and [ERRORCODE]
        // in the error URL is filled with 303.
        val result = runBlocking { loader("<VAST><Error>http://t/e?c=[ERRORCODE]</Error></VAST>") }
        assertEquals(true, result.isFailure)
        assertEquals(listOf("http://t/e?c=303"), hits)
    }

    private companion object {
        const val VAST =
            """<VAST><Ad><InLine><Impression>http://t/imp</Impression><Creatives>""" +
                """<Creative><Linear skipoffset="00:00:05.500"><TrackingEvents>""" +
                """<Tracking event="start">http://t/start</Tracking><Tracking event="firstQuartile">http://t/q1</Tracking>""" +
                """<Tracking event="midpoint">http://t/mid</Tracking><Tracking event="mute">http://t/mute</Tracking>""" +
                """<Tracking event="progress" offset="50%">http://t/p?at=[CONTENTPLAYHEAD]&amp;u=[ASSETURI]</Tracking>""" +
                """</TrackingEvents><MediaFiles><MediaFile type="video/mp4">http://t/v.mp4</MediaFile></MediaFiles></Linear></Creative>""" +
                """<Creative><CompanionAds><Companion><StaticResource creativeType="image/png">http://t/c.png</StaticResource>""" +
                """</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
    }
}
