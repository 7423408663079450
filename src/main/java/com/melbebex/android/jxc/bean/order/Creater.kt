/*
 * Holds a creator's user id, name and staff number from JSON and lets Android parcel them.
 * writeToParcel writes the three fields, and the Parcel constructor reads them back in the same
 * order.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Creater(
        @SerializedName(value = "createUserId")
        val createUserId: Long? = null,

        @SerializedName(value = "createUserName")
        val createUserName: String? = null,

        @SerializedName(value = "staffNum")
        val staffNum: String? = null
) : Parcelable {
    /**
     * createUserId is read with readValue and a safe cast, so a null Long survives the round trip.
     * as? yields null instead of throwing if that slot holds another type.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(createUserId)
        parcel.writeString(createUserName)
        parcel.writeString(staffNum)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Creater> {
        override fun createFromParcel(parcel: Parcel): Creater {
            return Creater(parcel)
        }

        override fun newArray(size: Int): Array<Creater?> {
            return arrayOfNulls(size)
        }
    }
}
