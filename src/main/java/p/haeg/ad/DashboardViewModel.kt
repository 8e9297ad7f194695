/*
 * Builds the integration dashboard as an ordered list of sections and publishes it through a state
 * flow that views can observe. A refresh runs on a shared coroutine scope. It first rebuilds every
 * section from session data, SDK settings, per-format status maps and the adapter registry. Only
 * after that list is published does it log a snapshot of the device, session and sections, with a
 * running refresh count. The SDK passed to setSdk only affects the title of the per-format
 * section, and it is read at the next refresh.
 */
package p.haeg.ad

import android.os.Build
import androidx.lifecycle.ViewModel
import com.mibefen.sdk.R
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel : ViewModel() {

    /**
     * Read only when the format section is built; while it is null that section gets an empty
     * title.
     */
    private var sdk: AdSdk? = null

    fun setSdk(sdk: AdSdk?) {
        this.sdk = sdk
    }

    /**
     * Counts logged snapshots; it is incremented once per log, so the first log carries 1.
     */
    private var refreshCount = 0

    /**
     * Stays empty until the first refresh completes; only publishSectionsAsync writes it, and it
     * replaces the entire list each time.
     */
    private val mutableSections = MutableStateFlow<List<DashboardSection>>(emptyList())
    val sections: StateFlow<List<DashboardSection>> = mutableSections.asStateFlow()
    /**
     * A missing bundle id or app version is shown as an empty value rather than dropping the row.
     */
    private fun buildAppInfoSection(): DashboardSection {
        return DashboardSection(
            title = ResourceText(R.string.ah_app_info),
            items = listOf(
                DashboardItem.InfoRowItem(
                    label = ResourceText(R.string.ah_bundle_id),
                    value = TextValue(SessionData.bundleId() ?: "")
                ),
                DashboardItem.InfoRowItem(
                    label = ResourceText(R.string.ah_app_version),
                    value = TextValue(SessionData.appVersion() ?: "")
                )
            )
        )
    }

    /**
     * Calls into the Unity mediation class only when the class check passes; otherwise it returns
     * null, and the caller leaves out the Unity row.
     */
    private fun getUnityVersion(): String? {
        if (ClassChecker.isAvailable("com.mibefen.unity.mediation.AHUnityMediators")) {
            return AHUnityMediators.getUnityVersion()
        }
        return null
    }


    private fun buildSdkVersionSection(): DashboardSection {
        val blocklistVersion = SdkConfig.sdk.blocklistVersion()
        val configVersion     = SdkConfig.prefs.getString("config_js", "")

        val items = mutableListOf(
            DashboardItem.InfoRowItem(ResourceText(R.string.ah_sdk_version), TextValue("2.27.0")),
            DashboardItem.InfoRowItem(ResourceText(R.string.ah_blocklist_version), TextValue(blocklistVersion)),
            DashboardItem.InfoRowItem(ResourceText(R.string.ah_config_version), TextValue(configVersion))
        )

        // A null or blank version adds no row, so the section has three rows without Unity and
        // four with it.
        getUnityVersion()?.takeIf { it.isNotBlank() }?.let {
            items.add(
                DashboardItem.InfoRowItem(
                    label = ResourceText(R.string.unity_plugin_version),
                    value = TextValue(it)
                )
            )
        }

        return DashboardSection(
            title = ResourceText(R.string.ah_mibefen_info),
            items = items
        )
    }

    /**
     * Rows come in this order: initialization state, mute setting, interstitial limit, rewarded
     * limit, debug flag. Only the two limit rows are optional.
     */
    private fun buildInitStatusSection(): DashboardSection {
        val formatter = TimeLimitState.formatter

        val sdkInitializationState = DashboardData.sdkInitState().toString()
        val muteAutoPlaySoundState = formatter.format(SdkSettings.muteAutoPlaySound).toDisplayText()

        // Disabled takes precedence over unlimited. Otherwise the first value in the per-network
        // seconds map is shown, so 1 gives "1 second" and 30 gives "30 seconds". A missing or
        // empty map yields null, and no row is added.
        val interstitialTimeLimitState: DisplayText? = SdkSettings.timeLimits.let { limits ->
            when {
                !limits.interstitialEnabled ->
                    TimeLimitState.Disabled

                limits.interstitialUnlimited ->
                    TimeLimitState.Unlimited

                else -> limits.interstitialSeconds?.values?.firstOrNull()?.let {
                    TimeLimitState.Limited("$it ${if (it < 2) "second" else "seconds"}")
                }
            }?.toDisplayText()
        }

        // Same rules as the interstitial limit, applied to the rewarded flags and the rewarded
        // seconds map.
        val rewardedTimeLimitState: DisplayText? = SdkSettings.timeLimits.let { limits ->
            when {
                !limits.rewardedEnabled ->
                    TimeLimitState.Disabled

                limits.rewardedUnlimited ->
                    TimeLimitState.Unlimited

                else -> limits.rewardedSeconds?.values?.firstOrNull()?.let {
                    TimeLimitState.Limited("$it ${if (it < 2) "second" else "seconds"}")
                }
            }?.toDisplayText()
        }

        val debugEnabled = formatter.format(SdkSettings.debugEnabled).toDisplayText()

        val items = mutableListOf<DashboardItem>(
            DashboardItem.InfoRowItem(
                label = ResourceText(R.string.ah_initialization_state),
                value = TextValue(sdkInitializationState)
            ),
            DashboardItem.InfoRowItem(
                label = ResourceText(R.string.ah_mute_auto_play_sound),
                value = muteAutoPlaySoundState
            )
        )

        // The row is added only when a state was derived and its display text reports itself
        // visible.
        if (interstitialTimeLimitState != null && interstitialTimeLimitState.isVisible()) {
            items.add(
                DashboardItem.InfoRowItem(
                    label = ResourceText(R.string.ah_interstitial_time_limit),
                    value = interstitialTimeLimitState
                )
            )
        }

        if (rewardedTimeLimitState != null && rewardedTimeLimitState.isVisible()) {
            items.add(
                DashboardItem.InfoRowItem(
                    label = ResourceText(R.string.ah_rewarded_time_limit),
                    value = rewardedTimeLimitState
                )
            )
        }

        items.add(
            DashboardItem.InfoRowItem(
                label = ResourceText(R.string.ah_debug_enabled),
                value = debugEnabled
            )
        )

        return DashboardSection(
            title = ResourceText(R.string.ah_sdk_initialization_status),
            items = items
        )
    }

    /**
     * Each of the four formats contributes a format header, its initialization status, its
     * impression status, a time-limit status (interstitial and rewarded only) and a mediation
     * list. That gives 4+5+5+4 = 18 items. A format missing from a status map falls back to the
     * matching waiting status.
     */
    private fun buildFormatSection(): DashboardSection {
        val sdkName = sdk?.let { AdSdkNameMapper.toName(it) } ?: ""
        val title = TextValue(sdkName)

        val items = listOf(
            AdFormat.BANNER,
            AdFormat.INTERSTITIAL,
            AdFormat.REWARDED,
            AdFormat.NATIVE,
        ).flatMap { format ->
            buildList<DashboardItem> {
                // 0) FORMAT
                add(DashboardItem.FormatItem(format))

                // 1) INITIALIZATION STATE
                val initState = DashboardData.initStatuses[format] ?: AdStatus.WAITING_INIT

                // 2) AD IMPRESSION STATE
                val impState = DashboardData.impressionStatuses[format] ?: AdStatus.WAITING_IMPRESSION
                add(DashboardItem.StatusItem(initState))
                add(DashboardItem.StatusItem(impState))

                // 3) TIME LIMIT STATE (INTER/REWARDED ONLY)
                if (format == AdFormat.INTERSTITIAL || format == AdFormat.REWARDED) {
                    val timeState = DashboardData.timeLimitStatuses[format]
                        ?: AdStatus.WAITING_TIME_LIMIT
                    add(DashboardItem.StatusItem(timeState))
                }

                // 4) AVAILABLE MEDIATION
                val mediationNames =
                    DashboardData.mediationNames[format]?.toList() ?: emptyList()
                // A format with no recorded mediation names still gets an item with an empty list,
                // so every format's block ends with this row.
                add(
                    DashboardItem.MediationListItem(
                        networks = mediationNames
                    )
                )
            }
        }

        return DashboardSection(
            title = title,
            items = items
        )
    }

    /**
     * Produces one row per registry integration. Per-network time limits are looked up by that SDK
     * key and stay null when no seconds are configured for it. Rows are ordered by display name
     * rather than by registry order.
     */
    private fun buildNetworksSection(): DashboardSection {
        val title = ResourceText(R.string.ah_ad_networks)
        val items = AdSdkRegistry.integrations().map { (sdk, integration) ->
            DashboardItem.NetworkItem(
                name = AdSdkNameMapper.toName(sdk),
                coreSdkVersion = integration.sdkVersion,
                integrationVersion = integration.adapterVersion,
                interTime = SdkSettings.timeLimits.interstitialSeconds?.get(sdk)?.toString(),
                rewardedTime = SdkSettings.timeLimits.rewardedSeconds?.get(sdk)?.toString(),
                status = integration.adapterStatus
            )
        }.sortedWith(NetworkNameComparator())
        return DashboardSection(title, items)
    }

    private fun buildSessionInfo() = SessionInfo(
        appVersion = SessionData.appVersion(),
        sessionId = SessionData.sessionId()
    )

    /**
     * The model joins manufacturer and model with a space; the OS is the release string.
     */
    private fun buildDeviceInfo() = DeviceInfo(
        model = "${Build.MANUFACTURER} ${Build.MODEL}",
        os = Build.VERSION.RELEASE
    )

    /**
     * Must run after the sections are published. It reads sections.value, so logging before the
     * update finished would record the previous list.
     */
    private fun logDashboardInfo() {
        refreshCount++

        val info = DashboardInfo(
            refreshCount = refreshCount,
            updatedAt = formatNow(),
            device = buildDeviceInfo(),
            session = buildSessionInfo(),
            sections = sections.value
        )

        Logger.log(
            category = LogCategory.INTEGRATION_DASHBOARD_INFO,
            message = info.toString()
        )
    }

    /**
     * Creates a new formatter on each call, using the device's default locale; the Z pattern
     * appends the numeric zone offset.
     */
    private fun formatNow(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
            .format(Date())

    /**
     * Builds all five sections inside the coroutine and swaps them in with a single update, so
     * collectors see either the old list or the complete new one, never a partial list.
     */
    private fun publishSectionsAsync(): Deferred<Unit> = ScopeProvider.scope().async {
        mutableSections.update {
            listOf(
                buildAppInfoSection(),
                buildSdkVersionSection(),
                buildInitStatusSection(),
                buildFormatSection(),
                buildNetworksSection()
            )
        }
    }

    /**
     * Returns immediately. Each call starts its own build-then-log sequence, so repeated calls
     * each publish a list and write a log.
     */
    fun launchRefresh() {
        ScopeProvider.scope().launch {
            // Awaiting the deferred holds back logging until the new list is in the state flow.
            publishSectionsAsync().await()
            logDashboardInfo()
        }
    }
}
