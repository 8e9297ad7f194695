package io.voodoo.adn.sdk.internal.core.shared.services

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

/**
 * Simple helper to set the request timeout of this request.
 */
fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
  // Sets the timeout for this one request only, overriding any client-wide value.
  timeout {
    requestTimeoutMillis = millis
  }
}
