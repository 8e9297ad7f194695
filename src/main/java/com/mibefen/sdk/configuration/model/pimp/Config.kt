/*
 * Immutable value holder of a flag, a version string and a long.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Config(
    val isExp: Boolean,
    val version: String,
    val ts: Long,
)
