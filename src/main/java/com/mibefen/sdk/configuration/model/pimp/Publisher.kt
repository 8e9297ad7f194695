/*
 * Holds the app's bundle id and pVer for the report's meta section.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Publisher(
    val bundleId: String,
    val pVer: String
)
