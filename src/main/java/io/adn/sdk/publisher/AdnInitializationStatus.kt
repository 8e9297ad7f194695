/*
 * Stages of SDK initialization, as passed to AdnInitializationCallback.
 */
package io.adn.sdk.publisher

enum class AdnInitializationStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE
}
