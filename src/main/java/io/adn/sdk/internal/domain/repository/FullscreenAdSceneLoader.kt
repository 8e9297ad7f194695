package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile

/**
 * Downloads and caches the files of the scenes, and hands them out at show time.
 */
internal interface FullscreenAdSceneLoader {
    /**
     * preload runs at load time; getFile is the show-time lookup of what it cached.
     */
    suspend fun preload(scene: FullscreenAdScene): Result<Unit>

    suspend fun getFile(url: String, contentType: FileContentType): Result<LoadedFile>
}
