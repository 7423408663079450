/*
 * Carries one salesperson entry decoded from JSON by Gson, and writes it to and reads it from a
 * Parcel so that a list of them can travel inside SalesExchangeOrderDetail. The constructor must
 * read the name, id and staff number in the same order that writeToParcel writes them.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SalesmanInfoItem(
    @SerializedName("salesmanName")
    val salesmanName: String? = null,
    @SerializedName("salesmanId")
    val salesmanId: Long? = null,
    @SerializedName("staffNum")
    val staffNum: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(salesmanName)
        // writeValue keeps a null id as null, and the matching readValue with as? Long restores
        // it.
        parcel.writeValue(salesmanId)
        parcel.writeString(staffNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesmanInfoItem> {
        override fun createFromParcel(parcel: Parcel): SalesmanInfoItem {
            return SalesmanInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<SalesmanInfoItem?> {
            return arrayOfNulls(size)
        }
    }
}
