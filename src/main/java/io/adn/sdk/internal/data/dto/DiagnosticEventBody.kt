package io.adn.sdk.internal.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * One diagnostic event as posted to the ad server.
 */
@Serializable
internal data class DiagnosticEventBody(
    val id: String,
    val name: String,
    val schema: String,
    @SerialName("creation_date") val creationDate: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("android_version") val androidVersion: String,
    @SerialName("device_platform") val devicePlatform: String,
    @SerialName("device_model") val deviceModel: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("app_bundle_id") val appBundleId: String,
    @SerialName("sdk_version") val sdkVersion: String,
    @SerialName("sdk_init_date") val sdkInitDate: String?,
    @SerialName("sdk_session_id") val sdkSessionId: String?,
    @SerialName("media_type") val mediaType: String?,
    @SerialName("mediation_type") val mediationType: String,
    @SerialName("bid_id") val bidId: String?,
    @SerialName("lt_test") val ltTest: Boolean,
    @SerialName("android_sdk_version") val androidSdkVersion: String,
    val tags: Map<String, JsonPrimitive>,
)
