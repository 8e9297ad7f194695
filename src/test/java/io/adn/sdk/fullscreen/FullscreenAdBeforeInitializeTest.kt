package io.adn.sdk.fullscreen

import android.app.Activity
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnAdRequest
import io.adn.sdk.publisher.AdnSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The SDK keeps its state in process-wide objects, so this runs in a sandbox of its own (another
 * instrumentation configuration), where AdnSdk was never initialized.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["adserver"])
class FullscreenAdBeforeInitializeTest {
    @Test
    fun loadBeforeInitializeFailsWithSdkNotInitialized() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = FullscreenKit.Events()
        // This only holds in this sandbox. In a shared one, another test's initialization would
        // leak in.
        assertFalse(AdnSdk.isInitialized())
        val ad = AdnSdk.getRewardedAdInstance(activity, events)
        ad.load(AdnAdRequest.AdBidFetchRequest(AdnAdPlacement.REWARDED))
        // No looper idling happens before this check, so the error is reported synchronously from
        // load.
        assertEquals(AdnAdError.SdkNotInitialized, events.error)
        assertFalse(ad.isReady())
    }
}
