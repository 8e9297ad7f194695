/*
 * A flag that, once marked, tells that the install referrer was already sent.
 */
package io.adn.sdk.internal.domain.repository

internal interface InstallReferrerStorage {
    fun isAlreadySent(): Boolean

    fun markAsSent()
}
