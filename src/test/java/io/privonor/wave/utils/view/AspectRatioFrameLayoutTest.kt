/*
 * Measures AspectRatioFrameLayout inside an exact 1080 by 1920 box, which has a ratio of 0.5625,
 * for several aspect ratios and resize modes. It also checks that setting unchanged values again
 * requests no layout.
 */
package io.privonor.wave.utils.view

import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import io.privonor.wave.ResizeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioFrameLayoutTest {
    private val layout = AspectRatioFrameLayout(RuntimeEnvironment.getApplication(), null)

    private fun measure(ratio: Float, mode: ResizeMode): Pair<Int, Int> {
        layout.setAspectRatio(ratio)
        layout.resizeMode = mode
        layout.measure(
            MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY),
        )
        return layout.measuredWidth to layout.measuredHeight
    }

    @Test
    fun takesTheRatioForEachResizeMode() {
        // Ratio 0 keeps the box. 0.56 is close enough to 0.5625 that ZOOM keeps it too; a full
        // adjustment would give 1080 by 1928. At 16/9, FIT or FIXED_WIDTH gives a height of 1080 ×
        // 9/16 = 607.5, truncated to 607, while FIXED_HEIGHT or ZOOM gives a width of 1920 × 16/9
        // = 3413.3, so 3413. At 0.25, FIT gives a width of 1920 × 0.25 = 480 and ZOOM a height of
        // 1080 / 0.25 = 4320.
        assertEquals(1080 to 1920, measure(0f, ResizeMode.FIT))
        assertEquals(1080 to 1920, measure(0.56f, ResizeMode.ZOOM))
        assertEquals(1080 to 607, measure(16 / 9f, ResizeMode.FIT))
        assertEquals(1080 to 607, measure(16 / 9f, ResizeMode.FIXED_WIDTH))
        assertEquals(3413 to 1920, measure(16 / 9f, ResizeMode.FIXED_HEIGHT))
        assertEquals(3413 to 1920, measure(16 / 9f, ResizeMode.ZOOM))
        assertEquals(480 to 1920, measure(0.25f, ResizeMode.FIT))
        assertEquals(1080 to 4320, measure(0.25f, ResizeMode.ZOOM))
    }

    @Test
    fun settingTheSameRatioOrModeAgainRequestsNoLayout() {
        measure(0.25f, ResizeMode.ZOOM)
        // Laying out clears the earlier layout requests, so the flag afterwards reflects only the
        // two setters below.
        layout.layout(0, 0, 1080, 4320)
        layout.setAspectRatio(0.25f)
        layout.resizeMode = ResizeMode.ZOOM
        assertFalse(layout.isLayoutRequested)
    }
}
