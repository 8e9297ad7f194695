/*
 * Reports the active network's transport as a short string, which the bid token sends as the
 * device connection.
 */
package io.adn.sdk.internal.data.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Tells how the device is connected: "wifi", "cellular", "ethernet", "other" or "none".
 */
internal class NetworkStatusService(private val appContext: Context) {
    fun connectionType(): String {
        // A missing connectivity service, active network or capabilities object each yields
        // "none".
        val manager = appContext.getSystemService(ConnectivityManager::class.java) ?: return "none"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "none"
        // Transports are checked in order, so a network reporting both Wi-Fi and cellular gives
        // "wifi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    }
}
