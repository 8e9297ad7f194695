package io.adn.sdk.internal.domain.error

import io.adn.sdk.publisher.AdnAdError

/**
 * An SDK failure of a known [AdError] kind; message adds detail when there is any.
 */
internal class AdException(
    val error: AdError,
    message: String? = null,
) : Exception(message ?: error.name)

/**
 * Keeps an [AdException] as it is; any other throwable becomes an [AdError.UnknownError] with its
 * message.
 */
internal fun Throwable.toAdException(): AdException =
    this as? AdException ?: AdException(AdError.UnknownError, message ?: toString())

/**
 * The publisher gets the numeric code; the constructor always passes a message, falling back to
 * the kind's name.
 */
internal fun AdException.toExternalError(): AdnAdError =
    AdnAdError.AdFailure(error.code, message ?: error.name)
