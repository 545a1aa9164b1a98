/*
 * One update package entry that Gson fills from the JSON keys named by SerializedName, and that
 * can be passed as a Parcelable or written with Java serialization.
 */
package com.mitara.boston.base.ota.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One entry of the "package" list of an update response: where the package is and how to check it.
 */
class UpdateInfo() : Parcelable, Serializable {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("md5")
    var md5: String? = null

    /**
     * Stays 0 when the JSON has no size, since Gson keeps the value set by the no-arg constructor.
     */
    @SerializedName("size")
    var size: Long = 0

    /**
     * Reads in the order writeToParcel writes: url, md5, size. The two orders must change
     * together, or the fields are read back into the wrong places.
     */
    constructor(source: Parcel) : this() {
        url = source.readString()
        md5 = source.readString()
        size = source.readLong()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(md5)
        dest.writeLong(size)
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = object : Parcelable.Creator<UpdateInfo> {
            override fun createFromParcel(source: Parcel): UpdateInfo = UpdateInfo(source)

            override fun newArray(size: Int): Array<UpdateInfo?> = arrayOfNulls(size)
        }
    }
}
