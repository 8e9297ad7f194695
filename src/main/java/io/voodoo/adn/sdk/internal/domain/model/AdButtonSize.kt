/*
 * Maps keys "0" and "1" to square button sizes of 20 and 24 dp.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.core.shared.model.ViewSize
import io.voodoo.adn.sdk.internal.core.shared.ui.dp

enum class AdButtonSize(val key: String, val value: ViewSize) {
    SMALL("0", ViewSize(20.dp, 20.dp)),
    MEDIUM("1", ViewSize(24.dp, 24.dp)),
}
