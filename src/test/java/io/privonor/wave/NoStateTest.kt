/*
 * Writes NoState into a Parcel followed by 42, then reads both back from the start. Getting the
 * same NoState instance and then 42 shows that reading NoState consumes exactly what writing it
 * added. The test also checks that NoState's appState is MAIN.
 */
package io.privonor.wave

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoStateTest {
    @Test
    fun parcelRoundTripGivesTheSameObjectAndKeepsTheParcelAligned() {
        val parcel = Parcel.obtain()
        NoState.writeToParcel(parcel, 0)
        parcel.writeInt(42)
        parcel.setDataPosition(0)

        assertSame(NoState, NoState.CREATOR.createFromParcel(parcel))
        assertEquals(42, parcel.readInt())
        assertEquals(AppState.MAIN, NoState.appState)
        parcel.recycle()
    }
}
