/*
 * Singleton state with AppState.MAIN that parcels as one int and always unparcels to the same
 * object, so identity checks still hold.
 */
package io.privonor.wave

import android.os.Parcel
import android.os.Parcelable

internal data object NoState : BaseState(AppState.MAIN), Parcelable {
    @JvmField
    val CREATOR = object : Parcelable.Creator<NoState> {
        override fun createFromParcel(parcel: Parcel): NoState {
            // Reads the marker int from writeToParcel so the parcel stays aligned for any later
            // fields.
            parcel.readInt()
            return NoState
        }

        override fun newArray(size: Int): Array<NoState?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }
}
