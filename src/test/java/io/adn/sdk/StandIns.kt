package io.adn.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.robolectric.Shadows.shadowOf
import playstore.InstallReferrerServiceStandIn

/**
 * This is the component the install referrer client binds to. The package manager and the bind
 * below must both name it.
 */
private val REFERRER_SERVICE =
    ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")

/**
 * Installs a Play Store in the Robolectric host whose install referrer service is the stand-in.
 */
fun installPlayStoreReferrer(app: Application, referrer: String, installBeginSeconds: Long) {
    val packageManager = shadowOf(app.packageManager)
    // The shadow's installPackage(PackageInfo) is deprecated.
    @Suppress("DEPRECATION")
    packageManager.installPackage(
        PackageInfo().apply {
            packageName = REFERRER_SERVICE.packageName
            versionCode = 80837300
            applicationInfo = ApplicationInfo().apply { packageName = REFERRER_SERVICE.packageName }
        },
    )
    packageManager.addServiceIfNotPresent(REFERRER_SERVICE)
    // The client resolves the service by this action, so without the filter the bind finds
    // nothing.
    packageManager.addIntentFilterForService(REFERRER_SERVICE, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(REFERRER_SERVICE),
        REFERRER_SERVICE,
        InstallReferrerServiceStandIn(referrer, installBeginSeconds),
    )
}

/**
 * Runs the main looper until [done] holds or [timeoutMillis] pass, for work that moves between
 * background threads and the main thread.
 */
fun idleMainUntil(timeoutMillis: Long = 5_000, done: () -> Boolean): Boolean {
    // Uses wall-clock time, not the looper's clock, because the awaited work runs on real
    // background threads.
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        // Gives background threads time to post their results to the main looper.
        Thread.sleep(20)
    }
    // One last check, so a condition met during the final sleep still counts.
    return done()
}

/**
 * A GET request for [url] (the page's own unless [mainFrame] is false), as a WebView hands it to
 * its client.
 */
fun webRequest(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
