/*
 * Provides one Ktor HttpClient on the OkHttp engine, created on first access and reused
 * afterwards.
 */
package io.adn.sdk.internal.di.modules

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

internal interface NetworkModule {
    val httpClient: HttpClient
}

internal class NetworkModuleImpl : NetworkModule {
    override val httpClient: HttpClient by lazy { HttpClient(OkHttp) }
}
