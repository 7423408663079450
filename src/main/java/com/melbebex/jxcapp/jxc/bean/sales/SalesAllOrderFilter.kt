/*
 * Holds the search criteria for a sales order list and passes them between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the twelve fields in the
 * same order, and CREATOR rebuilds instances through that constructor.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

data class SalesAllOrderFilter(
        val keyWords: String? = "",
        var vipInfo: String? = "",
        val startDate: String? = "",
        val endDate: String? = "",
        var payTypeName: String? = "",
        var payTypeId: String? = "",
        var sellerId: String? = "",
        var sellerName: String? = "",
        var cashierId: String? = "",
        var cashierName: String? = "",
        // 查询状态，默认值“有效”
        val status: String? = "有效",
        //是否退货
        val ifReturn: String? = "全部",
) : Parcelable {
    /**
     * Reads the strings in exactly the order writeToParcel writes them, so moving or adding a
     * field on one side shifts every later value. A null that was written comes back as null, so
     * the status and ifReturn defaults do not apply again.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()



    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyWords)
        parcel.writeString(vipInfo)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(payTypeName)
        parcel.writeString(payTypeId)
        parcel.writeString(sellerId)
        parcel.writeString(sellerName)
        parcel.writeString(cashierId)
        parcel.writeString(cashierName)
        parcel.writeString(status)
        parcel.writeString(ifReturn)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to restore the filter from a Parcel, and newArray returns a
     * null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<SalesAllOrderFilter> {
        override fun createFromParcel(parcel: Parcel): SalesAllOrderFilter {
            return SalesAllOrderFilter(parcel)
        }

        override fun newArray(size: Int): Array<SalesAllOrderFilter?> {
            return arrayOfNulls(size)
        }
    }
}
