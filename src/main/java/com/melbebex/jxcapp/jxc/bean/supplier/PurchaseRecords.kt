/*
 * Holds a supplier's purchase summary: last order time and id, return amount, count and quantity,
 * and purchase cycle. All of these are nullable strings that Gson fills from the SerializedName
 * keys. It is Parcelable so it can be passed between Android components, and CREATOR rebuilds it
 * through the Parcel constructor.
 */
package com.melbebex.jxcapp.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 采购记录信息
 */
data class PurchaseRecords(@SerializedName("lastOrderTime") var lastOrderTime: String? = null,  // 最近一笔采购时间
                           @SerializedName("returnOrderAmount") var returnOrderAmount: String? = null,  // 采购退货金额
                           @SerializedName("returnOrderCount") var returnOrderCount: String? = null,  // 采购退货次数
                           @SerializedName("lastOrderId") var lastOrderId: String? = null,  // 最近一笔采购单id
                           @SerializedName("purchaseCycle") var purchaseCycle: String? = null,  // 采购周期
                           @SerializedName("returnGoodsCount") var returnGoodsCount: String? = null  // 采购退货数量
) : Parcelable {
    /**
     * Reads the six strings in the order writeToParcel writes them. Because every field is a
     * String, a mismatch would not throw; it would put values into the wrong fields.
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
