/*
 * Describes one downloadable clip by id, name, optional folder and size, and implements Parcelable
 * so it can travel in an Intent or Bundle; the parcel constructor reads the fields in the same
 * order writeToParcel writes them.
 */
package com.syrania.skinnyyoga.pages.download

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class DownloadFile(
    val clipId: String,
    val name: String,
    val folder: String?,
    val size: Double
): Parcelable {
    /**
     * A null folder becomes an empty string, so folder null with name "a.mp4" gives the path
     * File.separator + "a.mp4", for example "/a.mp4".
     */
    val folderNotNull = folder ?: ""
    val path = folderNotNull + File.separator + name

    /**
     * The read order must match writeToParcel exactly. A null id or name read back becomes an
     * empty string, while folder stays nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readDouble()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clipId)
        parcel.writeString(name)
        parcel.writeString(folder)
        parcel.writeDouble(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadFile> {
        override fun createFromParcel(parcel: Parcel): DownloadFile {
            return DownloadFile(parcel)
        }

        override fun newArray(size: Int): Array<DownloadFile?> {
            return arrayOfNulls(size)
        }
    }


}
