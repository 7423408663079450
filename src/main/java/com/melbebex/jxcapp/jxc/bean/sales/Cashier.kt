/*
 * Carries a cashier's staff number, user name and user id, filled from JSON by Gson through the
 * serialized names and passed between Android components as a Parcelable.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Cashier(
    @SerializedName("staffNum") val staffNum: String? = null,
    @SerializedName("userName") val userName: String? = null,
    @SerializedName("userId") val userId: String? = null
):Parcelable{
    /**
     * Reads the three strings in the same order that writeToParcel writes them; changing either
     * order alone would put values into the wrong fields.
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

    companion object CREATOR : Parcelable.Creator<Cashier> {
        override fun createFromParcel(parcel: Parcel): Cashier {
            return Cashier(parcel)
        }

        override fun newArray(size: Int): Array<Cashier?> {
            return arrayOfNulls(size)
        }
    }
}
