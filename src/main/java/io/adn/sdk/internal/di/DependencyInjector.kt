/*
 * Builds the SDK's dependency graph from a Context and hands it out again. initSdkComponents
 * assembles an SdkModuleImpl from eight sub-modules and stores it in SdkInjector.sdkModule, and
 * sdkComponents returns that same field, so code reading it depends on initSdkComponents having
 * run first.
 */
package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.di.modules.AdFactoryModuleImpl
import io.adn.sdk.internal.di.modules.AdLoaderModuleImpl
import io.adn.sdk.internal.di.modules.AnalyticsModuleImpl
import io.adn.sdk.internal.di.modules.DataSourceModuleImpl
import io.adn.sdk.internal.di.modules.NetworkModuleImpl
import io.adn.sdk.internal.di.modules.ProviderModuleImpl
import io.adn.sdk.internal.di.modules.RepositoryModuleImpl
import io.adn.sdk.internal.di.modules.SdkModule
import io.adn.sdk.internal.di.modules.SdkModuleImpl
import io.adn.sdk.internal.di.modules.ServicesModuleImpl

internal fun initSdkComponents(context: Context) {
    // A second call replaces the stored graph with a new one. Passing context.applicationContext
    // keeps ProviderModuleImpl from holding a shorter-lived Context such as an Activity.
    SdkInjector.sdkModule =
        SdkModuleImpl(
            providerModule = ProviderModuleImpl(appContext = context.applicationContext),
            networkModule = NetworkModuleImpl(),
            dataSourceModule = DataSourceModuleImpl(),
            servicesModule = ServicesModuleImpl(),
            adLoaderModule = AdLoaderModuleImpl(),
            repositoryModule = RepositoryModuleImpl(),
            analyticsModule = AnalyticsModuleImpl(),
            adFactory = AdFactoryModuleImpl(),
        )
}

internal fun sdkComponents(): SdkModule = SdkInjector.sdkModule
