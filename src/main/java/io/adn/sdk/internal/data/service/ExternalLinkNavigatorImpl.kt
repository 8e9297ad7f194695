/*
 * Opens a URL by starting an ACTION_VIEW intent from the given activity.
 */
package io.adn.sdk.internal.data.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.common.logger.Logger

internal class ExternalLinkNavigatorImpl(
    private val activity: Activity,
) : ExternalLinkNavigator {
    override fun open(url: String): Boolean =
        runCatching {
            // If no activity can handle the intent, the exception is logged and open returns false
            // instead of throwing.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            Logger.e("ExternalLinkNavigator", it)
        }.isSuccess
}
