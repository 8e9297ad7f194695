// Stand-in for the ad network's server, for runs and tests on this machine: a plain HTTP server on
// the loopback address. It answers bid requests with an OpenRTB bid response built from the
// request and from the ad markup file given for that kind of ad (or no content when none is
// given), serves the files of a folder under /files/, answers every other call (trackers,
// diagnostics, the install attribution callback) with an empty 200, and records every request.
// Point the SDK at it with the system property adn.server.url = url (README).
package adserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class AdServerStandIn(private val filesDir: File? = null) : Closeable {
    data class Request(val method: String, val path: String, val query: String?, val body: String)

    private class Ad(val markupFile: File, val price: Double)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val received = CopyOnWriteArrayList<Request>()
    private val ads = ConcurrentHashMap<String, Ad>()
    private val bidCount = AtomicInteger()

    val url: String = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /**
     * Bids on requests of [kind] ("interstitial", "rewarded" or "native") with the markup in
     * [markupFile] at [price]; "{{server}}" in the markup becomes this server's url.
     */
    fun serve(kind: String, markupFile: File, price: Double) {
        ads[kind] = Ad(markupFile, price)
    }

    /**
     * Bids on no more requests of [kind]: they get no content.
     */
    fun stopServing(kind: String) {
        ads.remove(kind)
    }

    fun requests(): List<Request> = received.toList()

    /**
     * Waits up to [timeoutMillis] for a request whose path starts with [pathPrefix].
     */
    fun awaitRequest(pathPrefix: String, timeoutMillis: Long = 5_000): Request? {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            received.firstOrNull { it.path.startsWith(pathPrefix) }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = Request(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery, body)
        received += request
        when {
            request.method == "POST" && request.path == "/bid" -> answerBid(exchange, body)
            request.path.startsWith("/files/") -> answerFile(exchange, request.path.removePrefix("/files/"))
            else -> exchange.sendResponseHeaders(200, -1)
        }
    }

    private fun answerBid(exchange: HttpExchange, body: String) {
        val bidRequest = JsonParser.parseString(body).asJsonObject
        val impression = bidRequest.getAsJsonArray("imp")[0].asJsonObject
        val kind = when {
            impression.has("native") && !impression["native"].isJsonNull -> "native"
            impression["rwdd"]?.asInt == 1 -> "rewarded"
            else -> "interstitial"
        }
        val ad = ads[kind] ?: return exchange.sendResponseHeaders(204, -1)
        val bid = JsonObject().apply {
            addProperty("id", "bid-${bidCount.incrementAndGet()}")
            addProperty("impid", impression["id"].asString)
            addProperty("price", ad.price)
            addProperty("adm", withServerUrl(ad.markupFile.readText()))
            addProperty("crid", ad.markupFile.nameWithoutExtension)
            addProperty("cid", kind)
        }
        val response = JsonObject().apply {
            addProperty("id", bidRequest["id"].asString)
            add("seatbid", JsonArray().apply { add(JsonObject().apply { add("bid", JsonArray().apply { add(bid) }) }) })
        }
        send(exchange, "application/json", response.toString().toByteArray())
    }

    private fun answerFile(exchange: HttpExchange, name: String) {
        val file = filesDir?.resolve(name)?.takeIf { it.isFile && it.parentFile == filesDir }
            ?: return exchange.sendResponseHeaders(404, -1)
        val bytes = if (file.extension in TEXT_EXTENSIONS) withServerUrl(file.readText()).toByteArray() else file.readBytes()
        send(exchange, CONTENT_TYPES[file.extension] ?: "application/octet-stream", bytes)
    }

    private fun send(exchange: HttpExchange, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun withServerUrl(text: String) = text.replace("{{server}}", url)

    private companion object {
        val TEXT_EXTENSIONS = setOf("xml", "html", "json", "js", "txt")
        val CONTENT_TYPES = mapOf(
            "xml" to "application/xml", "html" to "text/html", "json" to "application/json",
            "js" to "application/javascript", "txt" to "text/plain", "png" to "image/png",
            "jpg" to "image/jpeg", "mp4" to "video/mp4",
        )
    }
}
