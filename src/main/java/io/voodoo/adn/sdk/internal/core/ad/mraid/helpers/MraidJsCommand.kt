package io.voodoo.adn.sdk.internal.core.ad.mraid.helpers

import android.net.Uri

/**
 * A call of the creative to the MRAID API, sent by adn.mraid.js as a mraid://<name>?<params>
 * navigation; name is the MRAID method.
 */
internal sealed class MraidJsCommand(val name: String) {
    data object Close : MraidJsCommand("close")
    data class Expand(val url: String?) : MraidJsCommand("expand")
    data class Open(val url: String?) : MraidJsCommand("open")
    data class Resize(val width: Int?, val height: Int?) : MraidJsCommand("resize")
    /**
     * allowOrientationChange is true unless the parameter is exactly "false", so a missing value
     * allows changes.
     */
    data class SetOrientationProperties(val allowOrientationChange: Boolean, val forceOrientation: String?) :
        MraidJsCommand("setOrientationProperties")
    data class PlayVideo(val url: String?) : MraidJsCommand("playVideo")

    companion object {
        /**
         * Null for anything that is no known command.
         */
        fun from(uri: Uri): MraidJsCommand? = when (uri.host) {
            "close" -> Close
            "expand" -> Expand(uri.getQueryParameter("url"))
            "open" -> Open(uri.getQueryParameter("url"))
            "resize" -> Resize(uri.getQueryParameter("width")?.toIntOrNull(), uri.getQueryParameter("height")?.toIntOrNull())
            "setOrientationProperties" -> SetOrientationProperties(
                uri.getQueryParameter("allowOrientationChange") != "false",
                uri.getQueryParameter("forceOrientation"),
            )
            "playVideo" -> PlayVideo(uri.getQueryParameter("url"))
            else -> null
        }
    }
}
