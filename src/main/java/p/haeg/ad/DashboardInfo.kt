/*
 * Plain data holders for a dashboard snapshot, grouping device and session details with the
 * sections shown.
 */
package p.haeg.ad

/**
 * A logged snapshot of the dashboard.
 */
data class DashboardInfo(
    val refreshCount: Int,
    val updatedAt: String,
    val device: DeviceInfo,
    val session: SessionInfo,
    val sections: List<DashboardSection>
)

data class DeviceInfo(val model: String, val os: String)

data class SessionInfo(val appVersion: String?, val sessionId: String?)
