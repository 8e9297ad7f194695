package io.adn.sdk.internal.data.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the id from Play services; where they are missing, there is none.
 */
internal class AdvertisingIdsApiImpl(private val appContext: Context) : AdvertisingIdsApi {
    /**
     * runCatching turns any failure into null, including missing Play services or a call on the
     * main thread, where getAdvertisingIdInfo throws.
     */
    override fun advertisingId(): String? =
        runCatching { AdvertisingIdClient.getAdvertisingIdInfo(appContext) }
            .getOrNull()
            ?.takeUnless { it.isLimitAdTrackingEnabled }
            ?.id
}
