/*
 * Gives the report's schema version, which defaults to 1.0.0.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Schema(
    val version: String = "1.0.0"
)
