package io.adn.unityplugin.internal.listeners

import android.util.Log

import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.unityplugin.publisher.AdnUnityCallback

import org.json.JSONObject

/**
 * Turns the SDK initialization result into a single JSON string for Unity, such as
 * {"name":"OnSdkInitializedEvent","isSuccessfullyInitialized":true}.
 */
class InitializationCallback(private val unityCallback: AdnUnityCallback?) : AdnInitializationCallback {
    override fun onCompletion(status: AdnInitializationStatus) {
        // Only the success and failure statuses send an event; any other status is ignored, and
        // Unity hears nothing for it.
        when (status) {
            AdnInitializationStatus.INITIALIZED_SUCCESS -> forwardUnityEvent(true)
            AdnInitializationStatus.INITIALIZED_FAILURE -> forwardUnityEvent(false)
            else -> {}
        }
    }

    private fun forwardUnityEvent(isSuccessfullyInitialized: Boolean) {
        // Catches any Throwable from building or delivering the event and logs it, so the SDK's
        // completion call is not interrupted; a null callback sends nothing.
        try {
            unityCallback?.onEvent(buildSdkInitializedArgs(isSuccessfullyInitialized).toString())
        } catch (e: Throwable) {
            Log.e("AdnSdk", "[AdnUnityPlugin] ERROR: Failed to forward unity event OnSdkInitializedEvent - ${e.message}")
        }
    }

    private fun buildSdkInitializedArgs(isSuccessfullyInitialized: Boolean): JSONObject {
        val eventArgs = JSONObject()
        eventArgs.put("name", "OnSdkInitializedEvent")
        eventArgs.put("isSuccessfullyInitialized", isSuccessfullyInitialized)
        return eventArgs
    }
}
