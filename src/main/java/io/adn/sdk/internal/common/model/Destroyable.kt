package io.adn.sdk.internal.common.model

/**
 * Something that holds resources until it is destroyed.
 */
internal interface Destroyable {
    /**
     * Called when the holder is done; each implementation decides what it releases.
     */
    fun destroy()
}
