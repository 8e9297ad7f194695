package p.haeg.ad

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * A row of a dashboard section; SectionAdapter has one row layout per kind.
 */
sealed class DashboardItem {
    data class InfoRowItem(val label: DisplayText, val value: DisplayText) : DashboardItem()

    data class FormatItem(val format: AdFormat) : DashboardItem()

    /**
     * Its meaning comes from its place after the FormatItem: initialization, impression, then time
     * limit.
     */
    data class StatusItem(val status: AdStatus) : DashboardItem()

    data class MediationListItem(val networks: List<String>) : DashboardItem()

    /**
     * Null versions and times are allowed.
     */
    data class NetworkItem(
        val name: String,
        val coreSdkVersion: String?,
        val integrationVersion: String?,
        val interTime: String?,
        val rewardedTime: String?,
        val status: AdapterStatus
    ) : DashboardItem()
}
