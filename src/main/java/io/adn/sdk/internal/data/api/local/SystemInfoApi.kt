/*
 * The device facts the SDK reads for its requests: OS version, maker, model, screen size and
 * language.
 */
package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.metrics.ScreenSize

internal interface SystemInfoApi {
    val osVersion: String
    val manufacturer: String?
    val model: String

    fun screenSize(): ScreenSize

    /**
     * The device's language, e.g. "en-US".
     */
    fun locale(): String
}
