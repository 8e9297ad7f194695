/*
 * Times each OkHttp call and, when verbose logging is on, reports its URL, method, start time,
 * status code and duration to HttpLogger. Only POST bodies are copied into the event.
 */
package io.voodoo.adn.sdk.internal.logger

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

internal class LoggingInterceptor() : Interceptor {
    private companion object {
        const val POST_REQUEST = "POST"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestStartTime = System.currentTimeMillis()
        // The start time is taken before proceed, so the duration covers the rest of the chain
        // until the response returns.
        val response = chain.proceed(request)

        // Checking here avoids building an event when logging is off.
        if (HttpLogger.isVerbose){
            logRequest(requestStartTime, request, response)
        }
        return response
    }

    private fun logRequest(requestStartTime: Long, request: Request, response: Response) {
        // An exception while building or sending the event is discarded, and the response is still
        // returned.
        runCatching {
            val duration = System.currentTimeMillis() - requestStartTime

            HttpLogger.log(
                HttpLogEvent(
                    url = request.url.toString(),
                    requestType = request.method,
                    requestStart = requestStartTime,
                    requestBody = extractBody(request),
                    statusCode = response.code,
                    duration = duration,
                )
            )
        }
    }

    private fun extractBody(request: Request): String? = runCatching {
        request.body?.let {
            if (request.method == POST_REQUEST) {
                // Writes the body into an in-memory buffer and decodes it as UTF-8; a failing
                // write yields null.
                Buffer().apply { it.writeTo(this) }.readUtf8()
            } else null
        }
    }.getOrElse { null }
}
