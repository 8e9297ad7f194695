/*
 * Merges all module interfaces into one type, so one object supplies every dependency.
 */
package io.adn.sdk.internal.di.modules

internal interface SdkModule : ProviderModule,
    NetworkModule,
    DataSourceModule,
    ServicesModule,
    AdLoaderModule,
    RepositoryModule,
    AnalyticsModule,
    AdFactoryModule
