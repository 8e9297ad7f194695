/*
 * Fetches and caches the Google Play Services advertising id and Play Services availability,
 * holding each in a field and in SharedPrefRepository under fixed keys. refreshGpsData runs both
 * lookups on the io executor once per instance, then reports the id to waveLifecycle. Reads check
 * the field first, then the stored value, and only query Play Services when canRequest is true.
 * Fresh results are written back later on the cpu executor, so the field and stored copy can lag
 * just behind a returned value.
 */
package io.privonor.wave

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GoogleApiAvailabilityLight
import io.privonor.wave.PrivonorLogger.LogTag
import io.privonor.wave.threading.cpuExecutor
import io.privonor.wave.threading.ioExecutor

internal class GpsAdIdManager(
    private val context: Context,
    private val sharedPrefRepository: SharedPrefRepository,
    private val waveLifecycle: WaveLifecycle
) {

    /**
     * Null means not loaded into memory yet, not that no id exists.
     */
    private var advertisingId: String? = null
    /**
     * Null until availability is read from storage or checked; false is a real answer.
     */
    private var gpsAvailable: Boolean? = null
    /**
     * Makes every refreshGpsData call after the first a no-op for the life of this instance.
     */
    private var refreshStarted: Boolean = false

    fun refreshGpsData() {
        if (refreshStarted) return
        refreshStarted = true
        PrivonorLogger.c(LogTag.Init, LogTag.GPS, "Refreshing GPS data")
        ioExecutor {
            requestAdId()
        }
        ioExecutor {
            checkGpsAvailability()
        }
        // This can run before the io lookup finishes and pass the stored id or null. requestAdId
        // then reports the fresh id to waveLifecycle itself.
        runWhenAdIdReady { waveLifecycle.a(it) }
    }

    private fun getCachedAdId(): String? {
        return advertisingId ?: sharedPrefRepository
            .a("io.privonor.wave.GOOGLE_ADVERTISER_ID").also { id ->
                id?.let { advertisingId = it }
            }
    }

    /**
     * Play Services is called synchronously. Any exception, including the one thrown when called
     * on the main thread, is logged and turned into null.
     */
    private fun requestAdId(): String? {
        val id = try {
            PrivonorLogger.d(LogTag.GPS, "Requesting GPS ad id")
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            PrivonorLogger.b(LogTag.Unknown, "Unknown error happened", e)
            null
        }
        id?.let {
            PrivonorLogger.d(LogTag.GPS, "Received GPS ad id",
                LogKey.Value to it,
                LogKey.PreviousValue to advertisingId)
            // Storing, setting the field and notifying waveLifecycle happen later, so the returned
            // id may not be cached yet.
            cpuExecutor {
                sharedPrefRepository.b("io.privonor.wave.GOOGLE_ADVERTISER_ID", it)
                advertisingId = it
                waveLifecycle.a(it)
            }
        }
        return id
    }

    /**
     * With the defaults this only reads the cache, wrapped in timing logs.
     * requestOnMainThread=false skips just the logging wrapper and still runs on the caller's
     * thread.
     */
    fun getAdId(
        canRequest: Boolean = false,
        requestOnMainThread: Boolean = true
    ): String? {
        return if (requestOnMainThread) {
            measureAndLogOperation(
                tags = listOf(LogTag.GPS),
                startMessage = "GPS ad id fetch was started",
                finishMessage = "GPS ad id fetch was finished"
            ) {
                resolveAdId(canRequest)
            }
        } else {
            resolveAdId(canRequest)
        }
    }

    private fun resolveAdId(canRequest: Boolean): String? {
        return if (canRequest) {
            getCachedAdId() ?: requestAdId()
        } else {
            getCachedAdId()
        }
    }

    private fun runWhenAdIdReady(callback: (String?) -> Unit) {
        // Nothing cached yet: look again after a short delay
        getCachedAdId()?.let { callback(it) } ?: cpuExecutor(delayMillis = 500L) {
            callback(getCachedAdId())
        }
    }

    fun getGpsAvailability(canRequest: Boolean): Boolean? {
        return measureAndLogOperation(
            tags = listOf(LogTag.GPS),
            startMessage = "GPS availability fetch was started",
            finishMessage = "GPS availability fetch was finished",
        ) {
            // The order is field, then stored value, then a live check when canRequest is true.
            // With nothing stored and canRequest false, the result is null, meaning unknown.
            gpsAvailable ?: when {
                sharedPrefRepository.a("io.privonor.wave.GOOGLE_PLAY_SERVICES_AVAILABLE") -> {
                    sharedPrefRepository
                        .a("io.privonor.wave.GOOGLE_PLAY_SERVICES_AVAILABLE", false)
                        .also { gpsAvailable = it }
                }
                canRequest -> checkGpsAvailability()
                else -> null
            }
        }
    }

    private fun checkGpsAvailability(): Boolean? {
        return try {
            PrivonorLogger.d(LogTag.GPS, "Checking for GPS availability")
            // Only ConnectionResult.SUCCESS counts as available. Any other status gives false,
            // which is stored like any other answer.
            val result =
                GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) ==
                        com.google.android.gms.common.ConnectionResult.SUCCESS
            PrivonorLogger.d(LogTag.GPS, "Received GPS availability result",
                LogKey.Value to result)
            cpuExecutor {
                sharedPrefRepository.b("io.privonor.wave.GOOGLE_PLAY_SERVICES_AVAILABLE", result)
                gpsAvailable = result
            }
            result
        } catch (e: Exception) {
            PrivonorLogger.b(LogTag.Unknown, "Unknown error happened", e)
            null
        }
    }
}
