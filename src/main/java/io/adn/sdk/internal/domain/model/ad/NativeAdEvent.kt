/*
 * The two events a native ad reports: its impression and a click-through.
 */
package io.adn.sdk.internal.domain.model.ad

internal sealed interface NativeAdEvent {
    data object Impression : NativeAdEvent

    data object ClickThrough : NativeAdEvent
}
