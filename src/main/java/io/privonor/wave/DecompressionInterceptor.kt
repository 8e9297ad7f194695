/*
 * Decompresses brotli or gzip response bodies for requests that carried an Accept-Encoding header.
 * intercept forwards a rebuilt copy of the request. Only when the original request had that header
 * does it pass the response to decompressBody, which swaps in a streaming decoded body and drops
 * the encoding and length headers.
 */
package io.privonor.wave

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.promisesBody
import okio.buffer
import okio.gzip
import okio.source
import org.brotli.dec.BrotliInputStream

internal class DecompressionInterceptor: Interceptor {
    @Throws(IOException::class)
    private fun decompressBody(response: Response): Response {
        if (!response.promisesBody()) {
            return response
        }

        val body = response.body ?: return response

        val contentEncoding = response.header(CONTENT_ENCODING_HEADER) ?: return response
        // The match ignores case, so "GZIP" is accepted. A value listing several codings, such as
        // "gzip, br", matches neither branch, and the response passes through unchanged.
        val inflaterSource = when {
            contentEncoding.equals(BROTLI_ENCODING, ignoreCase = true) -> {
                BrotliInputStream(body.source().inputStream()).source().buffer()
            }
            contentEncoding.equals(GZIP_ENCODING, ignoreCase = true) -> {
                body.source().gzip().buffer()
            }
            else -> return response
        }

        // The new body reports length -1 and Content-Length is removed, because the decoded size
        // is only known once the stream is read. The old headers described the compressed bytes.
        return response
            .newBuilder()
            .removeHeader(CONTENT_ENCODING_HEADER)
            .removeHeader(CONTENT_LENGTH_HEADER)
            .body(inflaterSource.asResponseBody(contentType = body.contentType(), contentLength = -1L))
            .build()
    }

    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val requestCopy = originalRequest.newBuilder()
            .build()
        // Only a caller-set Accept-Encoding triggers decoding; otherwise the response is returned
        // exactly as received.
        return if (originalRequest.header(ACCEPT_ENCODING_HEADER) != null) {
            decompressBody(chain.proceed(requestCopy))
        } else {
            chain.proceed(requestCopy)
        }
    }

    companion object {
        private const val CONTENT_ENCODING_HEADER: String = "Content-Encoding"
        private const val CONTENT_LENGTH_HEADER: String = "Content-Length"
        private const val ACCEPT_ENCODING_HEADER: String = "Accept-Encoding"
        private const val BROTLI_ENCODING: String = "br"
        private const val GZIP_ENCODING: String = "gzip"
    }
}
