package io.adn.sdk.internal.thirdparty.omsdk.model

/**
 * How a video is measured: whether it can be skipped, and after how many seconds.
 */
internal data class AdMeasurementConfiguration(
    val isSkippable: Boolean,
    val skipOffsetSeconds: Float,
)
