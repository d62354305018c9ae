package framework.base

import android.os.Parcel
import android.os.Parcelable
import android.view.View

class SavedState : View.BaseSavedState {

    var selectedPosition: Int = 0

    constructor(superState: Parcelable) : super(superState)

    /**
     * Fields must be read in the same order writeToParcel writes them: the superclass state first,
     * then selectedPosition.
     */
    constructor(`in`: Parcel) : super(`in`) {
        this.selectedPosition = `in`.readInt()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeInt(this.selectedPosition)
    }

    companion object {

        /**
         * Android finds the Parcelable creator through a static CREATOR field, so this must stay
         * public, keep that name and be a JVM field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
