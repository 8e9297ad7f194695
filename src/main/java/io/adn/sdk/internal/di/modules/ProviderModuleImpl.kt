/*
 * Supplies the base providers from a context passed at construction, building the JSON instance
 * and preferences wrapper lazily.
 */
package io.adn.sdk.internal.di.modules

import android.content.Context
import io.adn.sdk.internal.data.api.local.SharedPreferencesApi
import kotlinx.serialization.json.Json

internal class ProviderModuleImpl(
    override val appContext: Context
) : ProviderModule {

    override val json: Json by lazy {
        Json {
            // Null fields are omitted when encoding, missing nullable fields decode as null, and
            // unknown keys are ignored.
            explicitNulls = false
            encodeDefaults = true
            isLenient = true
            ignoreUnknownKeys = true
            allowSpecialFloatingPointValues = true
            allowStructuredMapKeys = true
            prettyPrint = false
            useArrayPolymorphism = false
        }
    }
    override val sharedPreferencesApi by lazy {
        SharedPreferencesApi(appContext)
    }
}
