/*
 * Immutable value holder of a flag and two strings, compared by value.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Bl(
    val cached: Boolean,
    val at: String,
    val bVer: String,
)
