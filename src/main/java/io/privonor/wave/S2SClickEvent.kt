/*
 * Holds an optional click url and auto-click flag, both null by default.
 */
package io.privonor.wave

internal data class S2SClickEvent(
    val url: String? = null,
    val autoClick: Boolean? = null,
)
