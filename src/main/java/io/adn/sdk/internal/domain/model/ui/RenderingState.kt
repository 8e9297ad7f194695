/*
 * Where the rendering of an ad stands: in progress, done, or failed with its AdException.
 */
package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

internal sealed interface RenderingState {
    data object Progress : RenderingState

    data object Success : RenderingState

    data class Failure(val exception: AdException) : RenderingState
}
