/*
 * Holds a cashier's staff number, user name and user id, filled by Gson from JSON keys of the same
 * names, and lets the object be passed between Android components as a Parcelable.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Cashier(
    @SerializedName("staffNum")
    val staffNum: String? = null,
    @SerializedName("userName")
    val userName: String? = null,
    @SerializedName("userId")
    val userId: String ?= null
): Parcelable {
    /**
     * Reads the three strings in the exact order writeToParcel writes them, so any field added or
     * reordered must change in both places together.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(staffNum)
        parcel.writeString(userName)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild Cashier instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Cashier> {
        override fun createFromParcel(parcel: Parcel): Cashier {
            return Cashier(parcel)
        }

        override fun newArray(size: Int): Array<Cashier?> {
            return arrayOfNulls(size)
        }
    }

}
