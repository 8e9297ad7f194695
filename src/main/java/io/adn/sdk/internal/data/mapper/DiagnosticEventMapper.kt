/*
 * Turns a diagnostic event into the body sent for it, combining the event's own fields with
 * system, app and mediation data from the local data source. Name, schema, platform, SDK version,
 * Android SDK version and the test flag are constants here, not read from the device. Event tags
 * are converted to JSON primitives with null values dropped.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import kotlinx.serialization.json.JsonPrimitive

private const val OS_NAME = "android"
private const val NAME = "sdk_diagnostic"
private const val SCHEMA = "v0.2"

/**
 * eventType takes the event's name, while name is always the fixed sdk_diagnostic. mediaType
 * carries the event's ad placement. Non-primitive tag values are sent as their toString text.
 */
internal fun mapToDiagnosticEventBody(event: DiagnosticEvent, local: LocalDataSource): DiagnosticEventBody {
    val system = local.systemInfo
    val app = local.appInfo

    return DiagnosticEventBody(
        id = event.id,
        name = NAME,
        schema = SCHEMA,
        creationDate = event.creationDate,
        eventType = event.name,
        androidVersion = system.osVersion,
        devicePlatform = OS_NAME,
        deviceModel = system.model,
        appVersion = app.appVersion,
        appBundleId = app.appBundleId,
        sdkVersion = "4.20.0",
        sdkInitDate = event.sdkInitDate,
        sdkSessionId = event.sdkSessionId,
        mediaType = event.adPlacement,
        mediationType = local.externalData.mediationType.value,
        bidId = event.bidId,
        ltTest = false,
        androidSdkVersion = "34",
        tags = event.tags.toJsonPrimitives(),
    )
}

/**
 * Converts a Map<String, Any?> into a Map<String, JsonPrimitive>
 * skipping any key with null value
 */
private fun Map<String, Any?>.toJsonPrimitives(): Map<String, JsonPrimitive> =
    filterValues { it != null }.mapValues { (_, value) ->
        when (value) {
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    }
