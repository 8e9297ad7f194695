package p.haeg.ad

import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

/**
 * What MibeFen has seen of each ad format, as the integration dashboard shows it. Written by the
 * listeners that MibeFen hands out, read by DashboardViewModel.
 */
object DashboardData {
    /**
     * Any entry, even WAITING_INIT, makes sdkInitState report INITIALIZED. ConcurrentHashMap
     * rejects null keys and values, so putting a null format or status throws.
     */
    val initStatuses: MutableMap<AdFormat, AdStatus> = ConcurrentHashMap()
    val impressionStatuses: MutableMap<AdFormat, AdStatus> = ConcurrentHashMap()
    val timeLimitStatuses: MutableMap<AdFormat, AdStatus> = ConcurrentHashMap()
    val mediationNames: MutableMap<AdFormat, MutableSet<String>> = ConcurrentHashMap()

    /**
     * The SDK counts as initialized once any format has been.
     */
    fun sdkInitState(): AdStatus =
        if (initStatuses.isEmpty()) AdStatus.WAITING_INIT else AdStatus.INITIALIZED
}
