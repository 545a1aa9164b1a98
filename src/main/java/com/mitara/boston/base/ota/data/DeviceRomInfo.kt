/*
 * Holds the running ROM's version, board, build type, optional platform, build time and optional
 * suffix. It moves them through a Parcel either on its own or embedded inline in BostonInfo, and
 * the field order in writeToParcel and createFromParcel must match exactly.
 */
package com.mitara.boston.base.ota.data

import android.os.Parcel
import android.os.Parcelable

class DeviceRomInfo(
    var osVersion: String,
    var romVersion: String,
    var board: String,
    var buildType: String,
    var platform: String? = null,
    var buildDate: Long,
    var buildSuffix: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(osVersion)
        parcel.writeString(romVersion)
        parcel.writeString(board)
        parcel.writeString(buildType)
        // platform and buildSuffix may be null; writeString accepts null and createFromParcel
        // reads them without !!, so null survives the round trip.
        parcel.writeString(platform)
        parcel.writeLong(buildDate)
        parcel.writeString(buildSuffix)
    }


    override fun toString(): String {
        return "DeviceRomInfo(osVersion='$osVersion', romVersion='$romVersion', board='$board', buildType='$buildType', platform=$platform, buildDate=$buildDate, buildSuffix=$buildSuffix)"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * These are Android system property names for the board, the build type, the UTC build
         * date and a ROM version string.
         */
        const val BOARD = "ro.product.device"
        const val BUILD_TYPE = "ro.build.type"
        const val BUILD_DATE = "ro.build.date.utc"
        const val BUILD_TIME = "ro.build.date.utc"
        const val SYS_PROP_MOD_VERSION = "ro.smartisan.version"

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceRomInfo> = object : Parcelable.Creator<DeviceRomInfo> {
            override fun createFromParcel(parcel: Parcel): DeviceRomInfo {
                // Reads in constructor order: the four leading strings are required and throw if
                // null, and buildDate is a raw long sitting between the two nullable strings.
                return DeviceRomInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<DeviceRomInfo?> = arrayOfNulls(size)
        }
    }
}
