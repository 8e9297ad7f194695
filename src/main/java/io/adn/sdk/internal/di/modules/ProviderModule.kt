/*
 * Declares the base providers: application context, JSON configuration and the shared-preferences
 * wrapper.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import kotlinx.serialization.json.Json

internal interface ProviderModule {
    val appContext: Context

    val json: Json

    val sharedPreferencesApi: SharedPreferencesApi
}
