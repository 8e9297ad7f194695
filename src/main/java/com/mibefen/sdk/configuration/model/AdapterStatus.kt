package com.mibefen.sdk.configuration.model

/**
 * Whether a network integration can work: COMPLETE when its SDK is in the app.
 */
enum class AdapterStatus {
    COMPLETE,
    /**
     * The network's SDK classes are not in the app, so it cannot work.
     */
    SDK_MISSING
}
