/*
 * Carries the search criteria for a sales order list (keyword, member info, start and end date,
 * payment type, seller, cashier, status and return flag) and lets it travel through a Parcel. The
 * Parcel constructor and writeToParcel move all twelve strings in one fixed order, and CREATOR
 * rebuilds instances from that stream.
 */
package com.melbebex.android.jxc.bean.sales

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
        val status: String? = "有效",
        val ifReturn: String? = "全部"
) : Parcelable {
    /**
     * Reads the strings in the same order writeToParcel wrote them, so reordering either side
     * shifts values into the wrong fields. Defaults do not apply here, so a null that was written
     * stays null.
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
     * Android finds the creator through a static field named CREATOR, and naming the companion
     * this way supplies that field.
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
