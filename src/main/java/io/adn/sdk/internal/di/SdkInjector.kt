package io.adn.sdk.internal.di

import io.adn.sdk.internal.di.modules.SdkModule

/**
 * Holds the module graph that initSdkComponents builds.
 */
internal object SdkInjector {
    /**
     * Reading it before initSdkComponents assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var sdkModule: SdkModule
}
