/*
 * Groups the loaders that ad loading needs as a single dependency; implementations decide how each
 * one is built.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal interface AdLoaderModule {
    val vastAdLoader: VastLoader
    val adSceneLoader: FullscreenAdSceneLoader
    val fileLoader: AdFileLoader
}
