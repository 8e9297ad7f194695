/*
 * Tests DecompressionInterceptor in an OkHttp client against a local JDK HTTP server whose request
 * path names the Content-Encoding to send. The /gzip path sends "hello" gzipped, and every other
 * path sends the same brotli bytes. For "br" the label is upper-case "BR", and for "deflate" the
 * brotli bytes are labeled deflate. The tests check that accepted gzip and brotli bodies come back
 * decoded with the encoding and length headers removed, and that the other cases pass bytes and
 * headers through unchanged.
 */
package io.privonor.wave

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class DecompressionInterceptorTest {
    private lateinit var server: HttpServer
    private val client = OkHttpClient.Builder().addInterceptor(DecompressionInterceptor()).build()

    /** One brotli meta-block holding "hello" uncompressed. */
    private val brotliHello = byteArrayOf(0x40, 0x00, 0x10, 0x68, 0x65, 0x6c, 0x6c, 0x6f, 0x03)

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is read back through server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val encoding = exchange.requestURI.path.removePrefix("/")
            val body = if (encoding == "gzip") gzip("hello") else brotliHello
            // Because of the upper-case "BR", the decoding test passes only if the encoding name
            // is matched regardless of case.
            exchange.responseHeaders.add("Content-Encoding", if (encoding == "br") "BR" else encoding)
            exchange.responseHeaders.add("Content-Type", "text/plain")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Accept-Encoding is set only when given, so a null argument sends the request with no such
     * header from the caller.
     */
    private fun get(encoding: String, acceptEncoding: String?) =
        client.newCall(
            Request.Builder()
                .url("http://127.0.0.1:${server.address.port}/$encoding")
                .apply { acceptEncoding?.let { header("Accept-Encoding", it) } }
                .build(),
        ).execute()

    /**
     * The GZIPOutputStream is closed inside also, so its trailer is written before the bytes are
     * read out.
     */
    private fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

    @Test
    fun decodesGzipAndBrotliWhenTheCallerAcceptsAnEncoding() {
        for (encoding in listOf("gzip", "br")) {
            get(encoding, "gzip, br").use { response ->
                assertEquals("hello", response.body!!.string())
                assertNull(response.header("Content-Encoding"))
                // The length sent was for the encoded body, which no longer matches, so it is gone
                // along with Content-Encoding.
                assertNull(response.header("Content-Length"))
            }
        }
        get("gzip", "gzip").use { assertEquals("text/plain", it.body!!.contentType().toString()) }
    }

    @Test
    fun leavesTheBodyAsSentWithoutAcceptEncodingOrForOtherEncodings() {
        get("br", null).use { response ->
            assertEquals("BR", response.header("Content-Encoding"))
            // Without Accept-Encoding, the brotli bytes come back exactly as sent and keep their
            // header.
            assertArrayEquals(brotliHello, response.body!!.bytes())
        }
        get("deflate", "deflate").use { response ->
            assertEquals("deflate", response.header("Content-Encoding"))
            // deflate is accepted by the caller but not decoded, so the bytes labeled deflate are
            // returned unchanged.
            assertArrayEquals(brotliHello, response.body!!.bytes())
        }
    }
}
