/*
 * Immutable named pair of boolean flags, with value equality and copy().
 */
package com.mibefen.sdk.configuration.model.pimp

data class FeatureFlag(
    val name: String,
    val publisherFlag: Boolean,
    val featureFlag: Boolean,
)
