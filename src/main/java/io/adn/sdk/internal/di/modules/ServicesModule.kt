/*
 * Provides the network status service, built lazily from the app context of SdkInjector's module.
 * SdkInjector.sdkModule must therefore be set before the service is first used.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.di.SdkInjector

internal interface ServicesModule {
    val networkStatusService: NetworkStatusService
}

internal class ServicesModuleImpl : ServicesModule {
    override val networkStatusService: NetworkStatusService by lazy {
        NetworkStatusService(SdkInjector.sdkModule.appContext)
    }
}
