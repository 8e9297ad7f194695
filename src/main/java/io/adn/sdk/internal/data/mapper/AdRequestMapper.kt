/*
 * Assembles the serializable ad request body sent for one placement, reading app, system and
 * privacy data from the local data source. The request always carries exactly one impression,
 * whose contents depend on the placement. The caller's token is sent as the only user data entry.
 * Each call gets a fresh random id.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.common.utils.toInt
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.dto.AdRequestBody
import io.adn.sdk.internal.data.dto.AppInfoDto
import io.adn.sdk.internal.data.dto.DeviceInfoDto
import io.adn.sdk.internal.data.dto.ImpressionDto
import io.adn.sdk.internal.data.dto.NativeDto
import io.adn.sdk.internal.data.dto.RegsDto
import io.adn.sdk.internal.data.dto.RegsExtDto
import io.adn.sdk.internal.data.dto.UserDataDto
import io.adn.sdk.internal.data.dto.UserDto
import io.adn.sdk.internal.data.dto.VideoDto
import io.adn.sdk.internal.domain.model.metrics.ScreenSize
import io.adn.sdk.publisher.AdnAdPlacement
import kotlin.math.min

private const val OS_NAME = "android"

private const val PHONE_DEVICE_TYPE = 4
private const val TABLET_DEVICE_TYPE = 5

/**
 * Builds a [AdRequestBody] from the data available at [LocalDataSource]
 * @param localDataSource the [LocalDataSource] instance holding the data
 * @param token the token sent as user data
 * @param adPlacement the [AdnAdPlacement] being requested
 */
internal fun buildAdRequestBody(
    localDataSource: LocalDataSource,
    token: String,
    adPlacement: AdnAdPlacement,
): AdRequestBody {
    // The screen size is read once and passed to both buildDeviceType and buildImpressionDto, so
    // the device type and the video size come from the same measurement.
    val screenSize = localDataSource.systemInfo.screenSize()

    // A null manufacturer becomes an empty string. The regs ext value is toInt of the negated
    // canUseData result, so it flips whenever the privacy info's answer flips.
    return AdRequestBody(
        id = randomUUID(),
        app =
            AppInfoDto(
                appBundleId = localDataSource.appInfo.appBundleId,
                appVersion = localDataSource.appInfo.appVersion,
            ),
        device =
            DeviceInfoDto(
                os = OS_NAME,
                osVersion = localDataSource.systemInfo.osVersion,
                manufacturer = localDataSource.systemInfo.manufacturer ?: "",
                model = localDataSource.systemInfo.model,
                language = localDataSource.systemInfo.locale(),
                deviceType = buildDeviceType(screenSize),
            ),
        regs =
            RegsDto(
                ext =
                    RegsExtDto(
                        toInt(localDataSource.externalData.privacyInfo.canUseData().not()),
                    ),
            ),
        imp =
            listOf(
                buildImpressionDto(
                    adPlacement,
                    screenSize,
                ),
            ),
        user =
            UserDto(
                data =
                    listOf(
                        UserDataDto(token),
                    ),
            ),
    )
}

/**
 * Builds the single impression, always with id "1". Interstitial and rewarded placements get an
 * mp4 video spec sized to the screen in dp. Native gets a fixed native request with an empty asset
 * list. isRewarded is 1 only for rewarded. Any other placement gets neither video nor native.
 */
private fun buildImpressionDto(
    adPlacement: AdnAdPlacement,
    screenSize: ScreenSize,
): ImpressionDto {
    val video =
        when (adPlacement) {
            AdnAdPlacement.INTERSTITIAL,
            AdnAdPlacement.REWARDED,
            ->
                VideoDto(
                    mimes = listOf("video/mp4"),
                    h = screenSize.heightDp,
                    w = screenSize.widthDp,
                )
            else -> null
        }

    val nativeAdDto =
        if (adPlacement == AdnAdPlacement.NATIVE) {
            NativeDto(
                """{"native":{"assets":[]}}""",
            )
        } else {
            null
        }

    return ImpressionDto(
        id = "1",
        video = video,
        native = nativeAdDto,
        isRewarded = if (adPlacement == AdnAdPlacement.REWARDED) 1 else 0,
    )
}

/**
 * Classifies by the smaller screen side, so orientation does not change the result. For example,
 * 1080x411 dp gives 411, a phone, and 800x1280 dp gives 800, a tablet. The 600 dp threshold is
 * inclusive, so exactly 600 counts as a tablet.
 */
private fun buildDeviceType(screenSize: ScreenSize): Int {
    val smallestWidthDp = min(screenSize.widthDp, screenSize.heightDp)
    val isLargeTablet = smallestWidthDp >= 600

    return if (isLargeTablet) {
        TABLET_DEVICE_TYPE
    } else {
        PHONE_DEVICE_TYPE
    }
}
