/*
 * Reads app, system, publisher and advertising data from LocalDataSource and the connection type,
 * and assembles them into one nested JSONObject. Its string is then Base64-encoded. The data token
 * and the error token both go through encodeBidToken, so a reader decodes them the same way and
 * tells them apart by the error key.
 */
package io.adn.sdk.internal.data.repository

import android.util.Base64
import io.adn.sdk.internal.data.api.local.LocalDataSource
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject

/**
 * The bid token is this device's data (app, device, privacy, publisher settings) as JSON, in
 * Base64, for the publisher to pass to its bidding; it needs no server.
 */
internal class BidTokenRepositoryImpl(
    private val localDataSource: LocalDataSource,
    private val networkStatusService: NetworkStatusService,
) : BidTokenRepository {
    /**
     * Any exception while reading data or building the JSON ends up in the failed Result instead
     * of being thrown. AdBidFetcherImpl rethrows it with getOrThrow.
     */
    override suspend fun buildBidToken(placement: AdnAdPlacement): Result<String> = runCatching {
        val system = localDataSource.systemInfo
        val app = localDataSource.appInfo
        val external = localDataSource.externalData
        // The screen size is read once, so w and h come from the same measurement.
        val screen = system.screenSize()
        // In org.json, putting a null value removes the key. A null value, such as a missing
        // signals map, is therefore left out of the token rather than sent as null.
        JSONObject()
            .put("placement", placement.value)
            .put("sdk_version", "4.20.0")
            .put("app", JSONObject().put("bundle", app.appBundleId).put("ver", app.appVersion))
            .put(
                "device",
                JSONObject()
                    .put("os", "android")
                    .put("osv", system.osVersion)
                    .put("make", system.manufacturer)
                    .put("model", system.model)
                    .put("language", system.locale())
                    .put("w", screen.widthDp)
                    .put("h", screen.heightDp)
                    .put("connection", networkStatusService.connectionType())
                    .put("ifa", localDataSource.advertisingIds.advertisingId()),
            )
            .put(
                "privacy",
                JSONObject()
                    .put("consent", external.privacyInfo.hasUserConsent)
                    .put("do_not_sell", external.privacyInfo.doNotSell),
            )
            .put("mediation", external.mediationType.value)
            .put("test", external.isTestMode)
            .put("signals", external.publisherSignalsJson)
            .put("signals_map", external.publisherSignalsMap()?.let { JSONObject(it) })
            .let(::encodeBidToken)
    }
}

/**
 * The token that reports an error instead of data, in the same encoding.
 */
internal fun buildBidTokenError(message: String): String = encodeBidToken(JSONObject().put("error", message))

/**
 * toByteArray encodes as UTF-8. NO_WRAP keeps the token on one line with no trailing newline.
 */
private fun encodeBidToken(json: JSONObject): String =
    Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
