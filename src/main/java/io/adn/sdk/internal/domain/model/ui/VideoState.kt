/*
 * Whether a video plays, or is paused at its last position.
 */
package io.adn.sdk.internal.domain.model.ui

internal sealed interface VideoState {
    data object Playing : VideoState

    data class Paused(val lastPosition: Long) : VideoState
}
