/*
 * Holds a purchase-return print template: the order detail, paper size, line spacing, item list
 * and font. Gson fills it from JSON, and Android passes it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, because
 * a Parcel stores values without names.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail

import com.google.gson.annotations.SerializedName

/**
 * @description  采购退货单打印模版
 */
data class PurchaseOrderReturnTemp(
    @SerializedName("salesOrderInfo") var salesOrderInfo: PurchaseReturnOrderDetail? = null,
    @SerializedName("printSize") val printSize: String? = null,
    @SerializedName("lineSpacing") var lineSpacing: Int? = null,
    @SerializedName("printArr") val printArr: List<SalesOrderTempItem>? = null,
    @SerializedName("font") var font: Int? = null
) : Parcelable {
    /**
     * Reads the fields back in the order they were written. readValue gives null where null was
     * written, and createTypedArrayList uses the companion of SalesOrderTempItem as its Creator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PurchaseReturnOrderDetail::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(SalesOrderTempItem),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(salesOrderInfo, flags)
        parcel.writeString(printSize)
        parcel.writeValue(lineSpacing)
        parcel.writeTypedList(printArr)
        parcel.writeValue(font)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that it becomes the static CREATOR field, which Android looks up to rebuild
     * this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderReturnTemp> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderReturnTemp {
            return PurchaseOrderReturnTemp(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseOrderReturnTemp?> {
            return arrayOfNulls(size)
        }
    }
}
