package io.adn.sdk.publisher

import android.content.Context
import android.net.Uri
import android.view.View

/**
 * What the host app shows of a native ad. Assets are looked up by the ids the bid gives them.
 */
interface AdnNativeAdRenderer {
    /**
     * Null when no title asset has this id.
     */
    fun getTitle(assetId: Int): String?

    /**
     * The value of a data asset, such as a description or a call to action.
     */
    fun getData(assetId: Int): String?

    /**
     * The image's cached file once the assets are loaded, its URL before.
     */
    fun getImageUri(assetId: Int): Uri?

    /**
     * A new view playing the ad's video, or showing its image if it has no video, to be added to
     * the host app's layout; null until the assets are loaded. Showing it reports the impression.
     */
    fun createMediaView(context: Context): View?
}
