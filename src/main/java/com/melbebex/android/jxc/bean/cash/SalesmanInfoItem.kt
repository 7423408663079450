/*
 * Carries a salesman's name and ID, mapped by Gson from salesmanName and salesmanId and sent
 * between components as a Parcelable.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SalesmanInfoItem(
    @field:SerializedName("salesmanName")
    val salesmanName: String? = null,
    @field:SerializedName("salesmanId")
    val salesmanId: Long? = null
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Long::class.java.classLoader) as? Long
    )

    override fun describeContents() = 0

    /**
     * The name is written before the ID, the reverse of the ID-first order in Creater, and the
     * Parcel constructor must read them in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(salesmanName)
        writeValue(salesmanId)
    }

    companion object CREATOR : Parcelable.Creator<SalesmanInfoItem> {
        override fun createFromParcel(source: Parcel): SalesmanInfoItem = SalesmanInfoItem(source)
        override fun newArray(size: Int): Array<SalesmanInfoItem?> = arrayOfNulls(size)
    }
}
