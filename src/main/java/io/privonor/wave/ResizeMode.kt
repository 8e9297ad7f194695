package io.privonor.wave

/**
 * How [io.privonor.wave.utils.view.AspectRatioFrameLayout] corrects its size to the ratio set on it.
 */
enum class ResizeMode {
    FIT,
    FIXED_WIDTH,
    FIXED_HEIGHT,
    ZOOM,
}
