package io.adn.sdk.publisher

import android.view.View

/**
 * Gives the views of the host app's ad layout that open the ad's link when tapped.
 */
fun interface AdnNativeInteractionHandler {
    /**
     * Read on each prepareForInteraction; views left out of a later list stop opening the link.
     */
    fun getClickableViews(): List<View>
}
