package io.adn.unityplugin.publisher

/**
 * Implemented on the Unity side: receives each SDK event as a JSON string.
 */
fun interface AdnUnityCallback {
    fun onEvent(eventArgs: String)
}
