/*
 * Holds bid id, token and bpeExtra strings, each of which may be null.
 */
package io.voodoo.adn.sdk.internal.domain.model

internal data class BidData(
    val bidId : String?,
    val bidToken :String?,
    val bpeExtra :String?,
)
