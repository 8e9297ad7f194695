/*
 * Supplies the VAST, scene and file loaders, each as one instance per module instance. They read
 * shared dependencies from SdkInjector.sdkModule on first access, so that field must be set before
 * any loader is first used. adSceneLoader is built over this module's own fileLoader, so scene
 * loading and file loading share one AdFileLoaderImpl.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader

/**
 * Provides the ad loaders, each created lazily on first use.
 */
internal class AdLoaderModuleImpl : AdLoaderModule {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create a single
     * instance.
     */
    private val vastParser: VastParser by lazy {
        VastParser()
    }

    override val vastAdLoader: VastLoader by lazy {
        // Inside run, remoteDataSource and adTracker resolve on sdkModule. The
        // this@AdLoaderModuleImpl label makes vastParser refer to this module's own private
        // parser.
        SdkInjector.sdkModule.run {
            VastLoaderImpl(
                vastParser = this@AdLoaderModuleImpl.vastParser,
                remoteDataSource = remoteDataSource,
                adTracker = adTracker,
            )
        }
    }

    /**
     * fileLoader here is this class's lazy property, so reading adSceneLoader first also creates
     * the file loader.
     */
    override val adSceneLoader: FullscreenAdSceneLoader by lazy {
        FullscreenAdSceneLoaderImpl(
            adFileLoader = fileLoader,
        )
    }

    override val fileLoader: AdFileLoader by lazy {
        SdkInjector.sdkModule.run {
            AdFileLoaderImpl(
                remote = remoteDataSource,
                storageRepository = storageRepository,
            )
        }
    }
}
