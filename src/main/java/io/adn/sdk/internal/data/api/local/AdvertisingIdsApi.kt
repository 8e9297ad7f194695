package io.adn.sdk.internal.data.api.local

/**
 * Null stands for both no id and limited tracking, so callers cannot tell the two apart.
 */
internal interface AdvertisingIdsApi {
    /**
     * The advertising id, or null when there is none or the user limited ad tracking.
     */
    fun advertisingId(): String?
}
