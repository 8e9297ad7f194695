/*
 * Gives the SDK one private SharedPreferences file and defers opening it until first access.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesApi(private val context: Context) {

    /**
     * The lazy delegate is synchronized by default, so concurrent first reads get the same
     * instance.
     */
    val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            ADN_SDK_PREFERENCES_NAME,
            Context.MODE_PRIVATE
        )
    }

    companion object {
        private const val ADN_SDK_PREFERENCES_NAME = "ADN_SDK_PREFERENCES"
    }
}
