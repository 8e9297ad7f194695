package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.internal.data.dto.AdRequestBody
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import java.io.IOException
import kotlinx.serialization.json.Json

/**
 * The ad server's address. The system property [AD_SERVER_URL_PROPERTY] points the SDK at
 * another server, such as the stand-in in stubs/.
 */
internal const val AD_SERVER_URL = "https://ads.adnetwork.example"
internal const val AD_SERVER_URL_PROPERTY = "adn.server.url"

internal fun adServerUrl(): String = System.getProperty(AD_SERVER_URL_PROPERTY) ?: AD_SERVER_URL

/**
 * HTTP access to the ad server and to the URLs that ads name. Every call throws when the answer
 * is not a success.
 */
internal class RemoteDataSource(
    private val httpClient: HttpClient,
) {
    /**
     * explicitNulls = false leaves null fields out of the JSON instead of writing null.
     */
    private val json = Json { explicitNulls = false }

    /**
     * Ad URLs are used as given; only bid and diagnostics requests go to the ad server.
     */
    suspend fun loadAdContent(url: String): String = httpClient.get(url).checked().bodyAsText()

    suspend fun loadAdFile(url: String): ByteReadChannel = httpClient.get(url).checked().bodyAsChannel()

    /**
     * Posts the bid request and returns the bid response; no content (no bid) is an empty response
     * error.
     */
    suspend fun fetchBid(body: AdRequestBody): String {
        val response = post(BID_PATH, json.encodeToString(AdRequestBody.serializer(), body))
        // 204 is a success, so checked() lets it through and this line turns it into the no-bid
        // error.
        if (response.status == HttpStatusCode.NoContent) throw AdException(AdError.EmptyResponse)
        return response.bodyAsText()
    }

    suspend fun sendDiagnosticEvent(body: DiagnosticEventBody) {
        post(DIAGNOSTICS_PATH, json.encodeToString(DiagnosticEventBody.serializer(), body))
    }

    private suspend fun post(path: String, jsonBody: String): HttpResponse =
        httpClient.post(adServerUrl() + path) {
            setBody(TextContent(jsonBody, ContentType.Application.Json))
        }.checked()

    /**
     * Any status outside 200..299 throws an IOException naming the status and the URL.
     */
    private fun HttpResponse.checked(): HttpResponse =
        if (status.isSuccess()) this else throw IOException("HTTP ${status.value} from ${call.request.url}")

    private companion object {
        const val BID_PATH = "/bid"
        const val DIAGNOSTICS_PATH = "/diagnostics"
    }
}
