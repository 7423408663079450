/*
 * Carries a purchase summary (last order, return totals, purchase cycle), filled from JSON by
 * Gson's names and passed as a Parcelable between Android components. Every field, amounts and
 * counts included, is a nullable String, so values travel exactly as received.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurchaseRecords(
        @SerializedName("lastOrderTime") var lastOrderTime: String? = null,
        @SerializedName("returnOrderAmount") var returnOrderAmount: String? = null,
        @SerializedName("returnOrderCount") var returnOrderCount: String? = null,
        @SerializedName("lastOrderId") var lastOrderId: String? = null,
        @SerializedName("purchaseCycle") var purchaseCycle: String? = null,
        @SerializedName("returnGoodsCount") var returnGoodsCount: String? = null
) : Parcelable {
    /**
     * Reads six strings in the order writeToParcel writes them; reordering either side shifts
     * every value into the wrong field.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(lastOrderTime)
        writeString(returnOrderAmount)
        writeString(returnOrderCount)
        writeString(lastOrderId)
        writeString(purchaseCycle)
        writeString(returnGoodsCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseRecords> = object : Parcelable.Creator<PurchaseRecords> {
            override fun createFromParcel(source: Parcel): PurchaseRecords = PurchaseRecords(source)
            override fun newArray(size: Int): Array<PurchaseRecords?> = arrayOfNulls(size)
        }
    }
}
