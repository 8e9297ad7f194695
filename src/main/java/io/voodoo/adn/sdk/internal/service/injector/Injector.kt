/*
 * Holds one lazily created SdkDefaultInjector shared by all callers, exposing it and its
 * localDataService.
 */
package io.voodoo.adn.sdk.internal.service.injector

import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl

private val Instance: SdkDefaultInjector by lazy { SdkDefaultInjector() }

fun sdkInjectorInstance(): SdkInjector = Instance

fun localDataInstance(): LocalDataServiceImpl = Instance.localDataService
