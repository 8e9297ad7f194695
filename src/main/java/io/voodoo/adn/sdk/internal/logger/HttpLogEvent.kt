/*
 * Holds one HTTP exchange's details, with times in milliseconds.
 */
package io.voodoo.adn.sdk.internal.logger

class HttpLogEvent(
    val url: String,
    val requestType: String,
    val requestStart: Long,
    val requestBody: String?,
    val statusCode: Int,
    val duration: Long,
)
