/*
 * Maps keys "0" and "1" to Android's portrait and landscape screen orientation constants.
 */
package io.voodoo.adn.sdk.internal.domain.model

import android.content.pm.ActivityInfo

enum class AdOrientation(val key:String, val value : Int) {
    PORTRAIT("0", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE("1", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
}
