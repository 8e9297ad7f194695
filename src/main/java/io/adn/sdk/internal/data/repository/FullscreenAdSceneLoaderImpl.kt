/*
 * Makes sure a scene's media can be shown by passing each file URL and its content type to
 * AdFileLoader. The loaded files themselves are dropped; callers only learn whether loading
 * succeeded.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadedFile
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader

/**
 * Image and video scenes have a file, and a video its icon's image; HTML scenes are loaded by
 * their web view.
 */
internal class FullscreenAdSceneLoaderImpl(
    private val adFileLoader: AdFileLoader,
) : FullscreenAdSceneLoader {
    /**
     * For a video, the icon is requested only after the video file succeeds, and a failure of
     * either one fails the whole Result. A video without an icon URL needs only its own file.
     */
    override suspend fun preload(scene: FullscreenAdScene): Result<Unit> = when (scene) {
        is FullscreenAdScene.Html -> Result.success(Unit)
        is FullscreenAdScene.Image -> getFile(scene.url, FileContentType.Image).map { }
        is FullscreenAdScene.Video -> getFile(scene.url, FileContentType.Video)
            .mapCatching { scene.iconUrl?.let { getFile(it, FileContentType.Image).getOrThrow() } }.map { }
    }

    override suspend fun getFile(url: String, contentType: FileContentType): Result<LoadedFile> =
        adFileLoader.loadOrDownloadAdFile(url, contentType)
}
