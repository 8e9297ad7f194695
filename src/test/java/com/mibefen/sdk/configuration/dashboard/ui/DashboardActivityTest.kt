/*
 * Tests DashboardActivity for MAX mediation: start queues a launch intent, and Robolectric builds
 * the activity from it. The rows of its RecyclerView are read by binding every adapter position
 * directly. The shared DashboardData maps are cleared before each test so nothing reads as
 * watched. The rows are matched against fixed texts, a dashboard log line carrying the session id
 * is looked for, and the done button must finish the activity.
 */
package com.mibefen.sdk.configuration.dashboard.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import p.haeg.ad.DashboardData
import p.haeg.ad.SessionData

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    /** The texts of each row as the adapter binds it, its TextViews joined by " | ". */
    private fun rows(list: RecyclerView): List<String> {
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            texts(holder.itemView).joinToString(" | ")
        }
    }

    /**
     * The walk is depth-first in child order, and views that are neither TextView nor ViewGroup
     * add nothing. A row with a label "App version" and an empty value gives ["App version", ""],
     * which rows joins into "App version | ".
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Before
    fun setUp() {
        // Nothing watched yet.
        listOf(DashboardData.initStatuses, DashboardData.impressionStatuses, DashboardData.timeLimitStatuses,
            DashboardData.mediationNames).forEach { it.clear() }
    }

    @Test
    fun startShowsTheDashboardForTheMediationAndDoneClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        DashboardActivity.start(app, AdSdk.MAX)
        // nextStartedActivity takes the intent that start queued on the application, so the
        // activity gets whatever start put in it.
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_sections)
        // The sections are built in the background, then handed to the list on the main thread.
        repeat(200) {
            // This waits at most 200 rounds of 10 ms, about 2 s, idling the main looper each
            // round. Once rows exist, later rounds skip the sleep; if they never arrive, the
            // assertions below fail.
            if (list.adapter!!.itemCount == 0) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        val rows = rows(list)
        assertEquals(
            listOf(
                "App info", "Bundle id | io.voodoo.adn", "App version | ",
                "SDK info", "SDK version | 2.27.0", "Blocklist version | ", "Config version | ",
                "SDK initialization status", "Initialization state | Waiting for initialization",
                "Mute auto-play sound | Disabled", "Interstitial time limit | Disabled",
                "Rewarded time limit | Disabled", "Debug | Disabled",
                "AppLovin MAX", "Banner", "Initialization | Waiting for initialization",
                "Impression | Waiting for an impression", "Mediation | None", "Interstitial"
            ),
            rows.take(19)
        )
        // Indexes 19 and 20, just after the Interstitial heading, are not checked.
        assertEquals("Time limit | Waiting for a time limit check", rows[21])
        assertEquals(listOf("Native", "Ad networks"), listOf(rows[28], rows[32]))
        // Every row from index 33, after the Ad networks heading, is a network row, and
        // substringBefore keeps only its name; the count and order must be exactly these three.
        assertEquals(
            listOf("Chartboost", "Gravite", "InMobi"),
            rows.drop(33).map { it.substringBefore(" | ") }
        )
        assertEquals(
            "InMobi | Core SDK: 1.0.0-stand-in\nIntegration: -\nInterstitial time: -\nRewarded time: -\nStatus: COMPLETE",
            rows.last()
        )
        // refreshCount=1 shows the dashboard info was built once, and the session id must equal
        // the one SessionData returns in this same process.
        assertTrue(ShadowLog.getLogsForTag("MibeFen").any {
            it.msg.startsWith("[INTEGRATION_DASHBOARD_INFO] DashboardInfo(refreshCount=1") &&
                it.msg.contains("sessionId=${SessionData.sessionId()})")
        })

        activity.findViewById<View>(R.id.btn_done).performClick()
        assertTrue(activity.isFinishing)
    }
}
