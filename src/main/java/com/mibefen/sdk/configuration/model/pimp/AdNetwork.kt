/*
 * Immutable value holder describing one ad network, compared by all six properties.
 */
package com.mibefen.sdk.configuration.model.pimp

data class AdNetwork(
    val id: Int,
    val name: String,
    val support: Boolean,
    val tli: Int,
    val version: String,
    val tlr: Int,
)
