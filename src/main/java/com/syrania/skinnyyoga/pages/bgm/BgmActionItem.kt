/*
 * Parcelable pairing a Bgm with selected and exist flags, written by hand: the Bgm's own parcel
 * form comes first, then each flag as an int of 1 or 0.
 */
package com.syrania.skinnyyoga.pages.bgm

import android.os.Parcel
import android.os.Parcelable
import com.syrania.skinnyyoga.model.Bgm
import kotlinx.parcelize.parcelableCreator

data class BgmActionItem(
        val bgm: Bgm,
        var isSelected: Boolean,
        var isExist: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        bgm.writeToParcel(dest, flags)
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeInt(if (isExist) 1 else 0)
    }

    class BgmActionItemCreator : Parcelable.Creator<BgmActionItem> {
        override fun createFromParcel(parcel: Parcel): BgmActionItem {
            // Reads in the order writeToParcel wrote: the Bgm, then isSelected, then isExist. Any
            // nonzero int reads as true.
            return BgmActionItem(parcelableCreator<Bgm>().createFromParcel(parcel),
                    parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<BgmActionItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BgmActionItem> = BgmActionItemCreator()
    }

}
