/*
 * Salesperson record filled by Gson and passed between Android components as a Parcelable, written
 * and read as three strings in one fixed order.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 销售员
 */
data class SalesmenInfosItem(
    @SerializedName("staffNum")
    var staffNum: String? = null,
    @SerializedName("userName")
    var userName: String? = null,
    @SerializedName("userId")
    val userId: String? = null
): Parcelable {
    /**
     * Reads the strings in the same order writeToParcel writes them; changing either side alone
     * would put values into the wrong fields.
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
     * The framework uses this to rebuild items from a parcel or to make typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<SalesmenInfosItem> {
        override fun createFromParcel(parcel: Parcel): SalesmenInfosItem {
            return SalesmenInfosItem(parcel)
        }

        override fun newArray(size: Int): Array<SalesmenInfosItem?> {
            return arrayOfNulls(size)
        }
    }
}
