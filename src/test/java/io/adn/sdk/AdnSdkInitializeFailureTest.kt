package io.adn.sdk

import android.content.ContextWrapper
import android.util.Base64
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnSdk
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The SDK keeps its state in process-wide objects, so this runs in a sandbox of its own (another
 * instrumentation configuration), where AdnSdk was never initialized.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["playstore"])
class AdnSdkInitializeFailureTest {
    @Test
    fun failedInitializeStaysFailedAndBidTokensCarryTheError() {
        var status: AdnInitializationStatus? = null
        // A context without a base has no application context: building the modules fails.
        AdnSdk.initialize(ContextWrapper(null)) { status = it }
        assertEquals(AdnInitializationStatus.INITIALIZED_FAILURE, status)
        assertFalse(AdnSdk.isInitialized())

        // Even a real application does not get past the earlier failure: the failed status stays.
        AdnSdk.initialize(RuntimeEnvironment.getApplication()) { status = it }
        assertEquals(AdnInitializationStatus.INITIALIZED_FAILURE, status)
        assertFalse(AdnSdk.isInitialized())

        val token = CompletableFuture<String>()
        // A token still comes back, with the error inside it.
        AdnSdk.getBidToken(AdnAdPlacement.INTERSTITIAL) { token.complete(it) }
        val data = JSONObject(String(Base64.decode(token.get(5, TimeUnit.SECONDS), Base64.NO_WRAP)))
        // With no working start, the token reports the error instead of device data.
        assertEquals("SdkInitFailure", data["error"])
    }
}
