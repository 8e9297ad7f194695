/*
 * Holds a tap position together with the layout size and the close view's position and width, so a
 * click is reported with that context. build returns null when no coordinate is given or when
 * reading the views throws. The accessors truncate the coordinates to Int.
 */
package io.voodoo.adn.sdk.internal.core.shared.model

import android.view.View

internal data class ClickCoordinate(
    val coordinate: XYCoordinate,
    val layoutWidth: Int?,
    val layoutHeight: Int?,
    val closeCoordinate: XYCoordinate?,
    val closeSize: Int?,
) {
    /**
     * Null whenever closeCoordinate is null. Instances made by build always set it.
     */
    fun closeX(): Int? = closeCoordinate?.x?.toInt()
    fun closeY(): Int? = closeCoordinate?.y?.toInt()
    fun clickX(): Int = coordinate.x.toInt()
    fun clickY(): Int = coordinate.y.toInt()

    companion object {
        fun build(xy: XYCoordinate?, layout: View, close: View): ClickCoordinate? {
            // A non-null xy always returns from inside let. The elvis return after it handles only
            // a null xy.
            xy?.let {
                return try {
                    ClickCoordinate(
                        coordinate = it,
                        layoutWidth = layout.width,
                        layoutHeight = layout.height,
                        closeCoordinate = XYCoordinate(
                            x = close.x,
                            y = close.y,
                        ),
                        closeSize = close.width,
                    )
                } catch (e: Exception) {
                    null
                }
            } ?: return null
        }
    }
}
