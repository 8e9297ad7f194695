package io.voodoo.adn.sdk.internal.core.shared.model

/**
 * Outcome of a creative load: a value, or an error named by a short string.
 */
internal sealed class Result<T, E> {
    data class Success<T, E>(val value: T) : Result<T, E>()
    data class Failure<T, E>(val error: E) : Result<T, E>()
}

/**
 * Rendering state of one creative of a fullscreen ad.
 */
internal enum class RenderState { NONE, PROGRESS, SUCCESS, FAILURE }

/**
 * Anything that is not Success maps to FAILURE, so NONE and PROGRESS never come from a result.
 */
internal fun Result<*, *>.toRenderState(): RenderState =
    if (this is Result.Success) RenderState.SUCCESS else RenderState.FAILURE
