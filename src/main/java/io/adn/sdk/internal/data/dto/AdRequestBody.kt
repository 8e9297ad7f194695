package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The bid request posted to the ad server, in the shape of an OpenRTB request.
 */
@Serializable
internal data class AdRequestBody(
    val id: String,
    val app: AppInfoDto,
    val device: DeviceInfoDto,
    val regs: RegsDto,
    val imp: List<ImpressionDto>,
    val user: UserDto,
)

/**
 * On the wire these are OpenRTB's bundle and ver.
 */
@Serializable
internal data class AppInfoDto(
    @SerialName("bundle") val appBundleId: String,
    @SerialName("ver") val appVersion: String,
)

/**
 * make, osv and devicetype are the OpenRTB names. make must be non-null here, although
 * SystemInfoApi.manufacturer may be null.
 */
@Serializable
internal data class DeviceInfoDto(
    val os: String,
    @SerialName("osv") val osVersion: String,
    @SerialName("make") val manufacturer: String,
    val model: String,
    val language: String,
    @SerialName("devicetype") val deviceType: Int,
)

@Serializable
internal data class RegsDto(val ext: RegsExtDto)

/**
 * restricted is 1 when the user's data may not be used (no consent, or do-not-sell).
 */
@Serializable
internal data class RegsExtDto(val restricted: Int)

/**
 * With the sender's explicitNulls = false, a null video or native is left out of the request. rwdd
 * is 1 for rewarded, 0 otherwise.
 */
@Serializable
internal data class ImpressionDto(
    val id: String,
    val video: VideoDto?,
    val native: NativeDto?,
    @SerialName("rwdd") val isRewarded: Int,
)

/**
 * The native request travels as a string, not as a nested object.
 */
@Serializable
internal data class NativeDto(val request: String)

@Serializable
internal data class UserDto(val data: List<UserDataDto>)

/**
 * Carries the bid token.
 */
@Serializable
internal data class UserDataDto(val id: String)
