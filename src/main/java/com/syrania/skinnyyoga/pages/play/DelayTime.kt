/*
 * Carries a titled delay in seconds between Android components as a Parcelable.
 */
package com.syrania.skinnyyoga.pages.play

import android.os.Parcel
import android.os.Parcelable

data class DelayTime(val title: String, val sec: Int): Parcelable {
  override fun describeContents(): Int = 0
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(title)
    out.writeInt(sec)
  }
  companion object {
    @JvmField final val CREATOR: Parcelable.Creator<DelayTime> = object: Parcelable.Creator<DelayTime> {
      // Fields are read in the same order writeToParcel writes them, title then sec; changing one
      // order without the other corrupts both values.
      override fun createFromParcel(parcel: Parcel): DelayTime = DelayTime(parcel.readString()!!, parcel.readInt())
      override fun newArray(size: Int): Array<DelayTime?> = arrayOfNulls(size)
    }
  }
}
