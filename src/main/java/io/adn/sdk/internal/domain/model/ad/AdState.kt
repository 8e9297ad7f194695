package io.adn.sdk.internal.domain.model.ad

/**
 * Life cycle of one ad instance.
 */
internal sealed interface AdState {
    /**
     * The starting state; FullscreenAdHandler also returns to it after any load failure.
     */
    data object None : AdState

    data object Loading : AdState

    data object LoadSuccess : AdState

    data object LoadFailure : AdState

    data object Destroyed : AdState

    /** A fullscreen ad on screen, then closed (it may load again). */
    data object Shown : AdState

    data object Closed : AdState
}
