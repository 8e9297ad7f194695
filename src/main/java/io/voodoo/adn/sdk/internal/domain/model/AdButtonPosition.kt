/*
 * Maps keys "0" to "3" to the four corner alignments for placing an ad button; left becomes start
 * and right becomes end.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment

enum class AdButtonPosition(val key: String, val value: ViewAlignment) {
    TOP_LEFT("0", ViewAlignment.TOP_START),
    TOP_RIGHT("1", ViewAlignment.TOP_END),
    BOTTOM_LEFT("2", ViewAlignment.BOTTOM_START),
    BOTTOM_RIGHT("3", ViewAlignment.BOTTOM_END),
}
