package io.voodoo.adn.sdk.internal.core.shared.services

import android.net.Uri

/**
 * Only the prefix is checked, ignoring case; the rest of the string is not validated.
 */
internal fun String.isHttpUrl(): Boolean =
    startsWith("http://", ignoreCase = true) || startsWith("https://", ignoreCase = true)

/**
 * The HTML wrapper reports its load through adn:// navigations (adn://wrapper-success).
 */
internal fun Uri.isAdn(): Boolean = scheme.equals("adn", ignoreCase = true)
