/*
 * Opens a deep link in an external app by sending an ACTION_VIEW intent from the web view's
 * context.
 */
package io.adn.sdk.internal.ui.common.webview

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.safedk.android.utils.Logger
import io.adn.sdk.internal.common.utils.toUri

internal class DeeplinkHandler {
    fun handleDeepLink(
        view: WebView?,
        url: String,
    ): Result<Unit?> =
        runCatching {
            // Exceptions from parsing or launching, such as no matching activity, end up in the
            // Result; a null view or context launches nothing. NEW_TASK permits starting from a
            // non-activity context.
            val intent = Intent(Intent.ACTION_VIEW, url.toUri()).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            view?.context?.let { startActivity(it, intent) }
        }

    companion object {
        @JvmStatic
        fun startActivity(
            context: Context,
            intent: Intent?,
        ) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
