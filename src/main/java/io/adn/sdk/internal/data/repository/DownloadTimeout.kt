package io.adn.sdk.internal.data.repository

/**
 * Milliseconds an ad file download may take before it fails.
 */
internal const val DOWNLOAD_TIMEOUT = 60_000L
