/*
 * Holds one shared AdCreativeRepositoryImpl, built from the application context and the HTTP
 * client instance.
 */
package io.voodoo.adn.sdk.internal.core.shared.repository

import io.voodoo.adn.sdk.internal.core.shared.services.httpClientInstance
import io.voodoo.adn.sdk.internal.core.shared.utils.applicationContext

/**
 * Built on first read, not at load; lazy's default synchronized mode makes every later read, from
 * any thread, get this same repository.
 */
internal val Instance by lazy {
    AdCreativeRepositoryImpl(
        applicationContext(),
        httpClientInstance()
    )
}
