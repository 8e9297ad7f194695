package io.adn.sdk

import adserver.AdServerStandIn
import android.app.Application
import android.net.Uri
import io.adn.sdk.internal.data.api.remote.AD_SERVER_URL_PROPERTY
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.sdk.publisher.AdnSdk
import java.io.File
import java.nio.file.Files

/**
 * What the tests and examples share: one ad server stand-in for the whole run and one SDK start,
 * since the SDK keeps its state in process-wide objects.
 */
object AdnSdkHost {
    /**
     * One temporary directory for the whole process; every ad file the tests write is served from
     * here.
     */
    val adFiles: File = Files.createTempDirectory("adn-ads").toFile()
    val server = AdServerStandIn(adFiles)
    /**
     * In seconds. The install callback replaces [INSTALLED_AT] with it, giving at=1700000000.
     */
    const val INSTALL_TIME_SECONDS = 1_700_000_000L

    /**
     * Points the SDK at the stand-in and, before the first start, gives the host a Play Store
     * whose referrer names an ADN callback on the stand-in, turns attribution on and diagnostics
     * sampling off.
     */
    fun prepare(app: Application) {
        // Set on every call, even after the first start.
        System.setProperty(AD_SERVER_URL_PROPERTY, server.url)
        if (!AdnSdk.isInitialized()) {
            val callback = "${server.url}/install?at=[INSTALLED_AT]"
            // The callback is percent-encoded so that its ? and = stay inside the adn_cb value.
            installPlayStoreReferrer(app, "utm_source=adn&adn_cb=${Uri.encode(callback)}", INSTALL_TIME_SECONDS)
            AdnSdk.setSdkParameter("enable_self_attribution_tracking", true)
            AdnSdk.setSdkParameter("diagnostic_sampling_percentage", 0)
        }
    }

    /**
     * Only the first start in a run does the work; its attribution callback goes out in the
     * background through the main thread, so this runs that thread until the referrer is marked
     * as sent.
     */
    fun initialize(app: Application): AdnInitializationStatus {
        prepare(app)
        var status: AdnInitializationStatus? = null
        AdnSdk.initialize(app) { status = it }
        settle()
        // Relies on the callback having run before settle returns.
        return status!!
    }

    fun settle() {
        idleMainUntil { sdkComponents().installReferrerStorage.isAlreadySent() }
    }
}
