/*
 * Carries a device snapshot across Parcel boundaries: product, model, free space, root flag, id,
 * A/B update state, current ROM details and a full-OTA flag. writeToParcel and CREATOR must stay
 * in lockstep, because each field is read back in the order it was written, and the nested
 * DeviceRomInfo is serialized inline at its slot.
 */
package com.mitara.boston.base.ota.data

import android.os.Parcel
import android.os.Parcelable

data class BostonInfo(
    var product: String,
    var model: String,
    var availableSize: Long,
    var isRoot: Boolean,
    var deviceId: String,
    var abUpdateState: Int,
    var currentRomInfo: DeviceRomInfo,
    var forceFullOta: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(product)
        parcel.writeString(model)
        parcel.writeLong(availableSize)
        // Booleans travel as ints, 1 for true and 0 for false, and createFromParcel maps any
        // nonzero value back to true.
        parcel.writeInt(if (isRoot) 1 else 0)
        parcel.writeString(deviceId)
        parcel.writeInt(abUpdateState)
        // Writes the ROM fields inline rather than as a tagged Parcelable, so the reader must call
        // DeviceRomInfo.CREATOR directly at exactly this point in the sequence.
        currentRomInfo.writeToParcel(parcel, 0)
        parcel.writeInt(if (forceFullOta) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BostonInfo> = object : Parcelable.Creator<BostonInfo> {
            override fun createFromParcel(parcel: Parcel): BostonInfo {
                // The !! reads throw if a string slot holds null, which happens when this order
                // drifts from writeToParcel.
                return BostonInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt(),
                    DeviceRomInfo.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<BostonInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
