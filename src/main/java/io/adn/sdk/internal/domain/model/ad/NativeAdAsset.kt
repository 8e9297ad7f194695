/*
 * Models a native ad's parts as a sealed set of assets keyed by an integer id: media, which are
 * images or videos backed by a loaded file, plus title text and plain data values.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.common.utils.randomUUID

internal sealed interface NativeAdAsset {
    val id: Int

    sealed interface Media : NativeAdAsset {
        val url: String
        /**
         * Nullable at this level, but both Image and Video override it with a non-null LoadedFile.
         */
        val resource: LoadedFile?
        val aspectRatio: Float
        /**
         * Defaults to a new random UUID for each instance, so two assets with the same fields
         * compare unequal unless the same uuid is passed.
         */
        val uuid: String

        data class Image(
            override val id: Int,
            override val url: String,
            override val resource: LoadedFile,
            override val aspectRatio: Float,
            override val uuid: String = randomUUID()
        ) : Media

        /**
         * Unlike Image, a video also carries its AdVideoTracking.
         */
        data class Video(
            override val id: Int,
            override val url: String,
            override val resource: LoadedFile,
            override val aspectRatio: Float,
            val tracking: AdVideoTracking,
            override val uuid: String = randomUUID()
        ) : Media
    }

    data class Title(override val id: Int, val text: String) : NativeAdAsset
    data class Data(override val id: Int, val value: String) : NativeAdAsset
}
