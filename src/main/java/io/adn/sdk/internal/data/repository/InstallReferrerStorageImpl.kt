/*
 * Keeps one boolean flag in the SDK's shared preferences. isAlreadySent reads false until
 * markAsSent writes true, and nothing here resets it.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage

/**
 * Remembers in the SDK's preferences that the install referrer was handled.
 */
internal class InstallReferrerStorageImpl(
    private val sharedPreferencesApi: SharedPreferencesApi,
) : InstallReferrerStorage {
    override fun isAlreadySent(): Boolean =
        sharedPreferencesApi.sharedPreferences.getBoolean(INSTALL_REFERRER_SENT_KEY, false)

    override fun markAsSent() {
        // apply writes to disk later but updates the in-memory preferences at once, so an
        // immediate isAlreadySent already returns true.
        sharedPreferencesApi.sharedPreferences.edit().putBoolean(INSTALL_REFERRER_SENT_KEY, true).apply()
    }

    private companion object {
        const val INSTALL_REFERRER_SENT_KEY = "install_referrer_sent"
    }
}
