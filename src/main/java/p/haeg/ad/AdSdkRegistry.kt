package p.haeg.ad

import com.mibefen.sdk.engine.AdSdk

/**
 * integrations() builds the map on each call; if two integrations share an SDK, the later one in
 * the list wins.
 */
object AdSdkRegistry {
    /**
     * The network integrations whose SDK is in the app, by their SDK.
     */
    fun integrations(): Map<AdSdk, AdSdkIntegration> =
        listOf(ChartboostAdapter(), InMobiAdapter(), AatKitIntegration())
            .filter { it.isSdkAvailable() }
            .associateBy { it.adSdk }
}
