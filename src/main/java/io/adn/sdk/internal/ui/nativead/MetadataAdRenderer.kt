/*
 * Answers a native ad's asset lookups from the bid's metadata alone. Each getter picks the first
 * asset of the requested type with a matching id, so texts and image URLs are available before any
 * file is cached.
 */
package io.adn.sdk.internal.ui.nativead

import android.content.Context
import android.net.Uri
import android.view.View
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.publisher.AdnNativeAdRenderer

/**
 * The ad as its metadata gives it, before its files are downloaded: texts and image URLs, no
 * media view.
 */
internal class MetadataAdRenderer(
    private val metadata: NativeAdMetadata,
) : AdnNativeAdRenderer {
    override fun getTitle(assetId: Int): String? = asset<NativeAdAssetMetadata.TitleMetadata>(assetId)?.text

    override fun getData(assetId: Int): String? = asset<NativeAdAssetMetadata.DataMetadata>(assetId)?.value

    override fun getImageUri(assetId: Int): Uri? =
        asset<NativeAdAssetMetadata.ImageMetadata>(assetId)?.let { Uri.parse(it.url) }

    override fun createMediaView(context: Context): View? = null

    /**
     * Type and id must both match, so an id held by an asset of another type gives null.
     */
    private inline fun <reified T : NativeAdAssetMetadata> asset(id: Int): T? =
        metadata.assets.filterIsInstance<T>().firstOrNull { it.id == id }
}
