/*
 * Holds helpers for unit conversion and for placing views in the ad screens. The dp and time
 * conversions are plain arithmetic. detachFromParent and attachWithMatchParent move a view between
 * parents. alignChild and resizeChild replace a child's layout params with ConstraintLayout
 * constraints to the parent's edges.
 */
package io.voodoo.adn.sdk.internal.core.shared.ui

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.sdk.internal.core.shared.model.ButtonRender
import io.voodoo.adn.sdk.internal.core.shared.model.ViewAlignment

/**
 * Density-independent pixels to pixels.
 */
internal val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Multiplies in Long, so 3 becomes 3000 without Int overflow for large counts.
 */
internal fun Int.secondToMillis(): Long = this * 1000L

/**
 * Rounds up, so 4001 ms shows as 5 seconds and 1 ms as 1.
 */
internal fun Long.millisToSecond(): Long = (this + 999) / 1000

/**
 * Does nothing when the view has no parent or its parent is not a ViewGroup, so calling it on a
 * detached view has no effect.
 */
internal fun detachFromParent(view: View) {
    (view.parent as? ViewGroup)?.removeView(view)
}

internal fun View.attachWithMatchParent(parent: ViewGroup) {
    // addView throws if the view still has a parent, so a view being moved must go through
    // detachFromParent first.
    parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
}

/**
 * Sizes and places the button in its ConstraintLayout parent as the render says.
 */
internal fun alignChild(parent: ConstraintLayout, child: AdButton, render: ButtonRender) {
    // A button whose view is not in this parent is left alone.
    val view = parent.findViewById<View>(child.viewId) ?: return
    val isTop = render.alignment == ViewAlignment.TOP_START || render.alignment == ViewAlignment.TOP_END
    val isStart = render.alignment == ViewAlignment.TOP_START || render.alignment == ViewAlignment.BOTTOM_START
    // New params replace the old ones, so earlier constraints are dropped; for example, BOTTOM_END
    // pins the bottom and end to the parent with the given margins.
    view.layoutParams = ConstraintLayout.LayoutParams(render.size.width, render.size.height).apply {
        with(render.margins) { setMargins(start, top, end, bottom) }
        if (isTop) topToTop = ConstraintLayout.LayoutParams.PARENT_ID else bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        if (isStart) startToStart = ConstraintLayout.LayoutParams.PARENT_ID else endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
    }
}

/**
 * Makes the child, centred in its ConstraintLayout parent, take this share of the parent's size.
 */
internal fun resizeChild(parent: ConstraintLayout, child: View, ratio: Float) {
    // A zero size under MATCH_CONSTRAINT_PERCENT makes width and height that share of the parent,
    // so 0.8 gives 80% of each side; constraining all four edges centres the child.
    child.layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
        matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
        matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_PERCENT
        matchConstraintPercentWidth = ratio
        matchConstraintPercentHeight = ratio
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
    }
    // Asks for a new layout pass so the new size applies.
    parent.requestLayout()
}
