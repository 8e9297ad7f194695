/*
 * Pairs each tracking event kind with its string name, exposed through value.
 */
package io.voodoo.adn.sdk.internal.service.analytics

internal enum class TrackingEventName(val value: String) {
    AD_LOADED("sdk_loaded"),
    AD_SHOWN("sdk_shown"),
    AD_CLICK("sdk_click"),
    AD_TRANSITION("sdk_transition"),
    AD_CLOSE("sdk_close"),
    AD_ERROR("sdk_error")
}
