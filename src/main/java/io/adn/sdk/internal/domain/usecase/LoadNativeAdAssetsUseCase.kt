package io.adn.sdk.internal.domain.usecase

import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.internal.domain.repository.NativeAdLoader

/**
 * Downloads and caches the files of the assets the metadata names.
 */
internal class LoadNativeAdAssetsUseCase(
    private val adLoader: NativeAdLoader,
) {
    /**
     * runCatching turns anything the loader throws into a failed Result, so callers fold it
     * instead of catching.
     */
    suspend operator fun invoke(metadata: NativeAdMetadata): Result<NativeAdEntity> =
        runCatching { adLoader.loadNativeAdAssets(metadata) }
}
