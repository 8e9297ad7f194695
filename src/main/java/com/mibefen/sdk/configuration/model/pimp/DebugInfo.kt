/*
 * Immutable value holder of three flags and a domains string, compared by value.
 */
package com.mibefen.sdk.configuration.model.pimp

data class DebugInfo(
    val blockAll: Boolean,
    val enable: Boolean,
    val blockDomains: String,
    val reportAll: Boolean,
)
