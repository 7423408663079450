/*
 * Carries a sales-return print template: the return-order detail, paper size, line spacing, items
 * to print and font. Gson maps the template from JSON by the @SerializedName keys, and Android
 * parcels it to move it between components. Reading and writing share one fixed field order.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail

import com.google.gson.annotations.SerializedName

/**
 * @description  销售退货单打印模版
 */
data class SalesOrderReturnTemp(
    @SerializedName("salesOrderInfo") var salesOrderInfo: SalesReturnOrderDetail? = null,
    @SerializedName("printSize") val printSize: String? = null,
    @SerializedName("lineSpacing") var lineSpacing: Int? = null,
    @SerializedName("printArr") val printArr: List<SalesOrderTempItem>? = null,
    @SerializedName("font") var font: Int? = null
) : Parcelable {
    /**
     * The Parcel has no field names, so reads must follow the exact writeToParcel order. Changing
     * one side without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SalesReturnOrderDetail::class.java.classLoader),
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

    /**
     * Returns 0, which declares that this object has no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesOrderReturnTemp> {
        override fun createFromParcel(parcel: Parcel): SalesOrderReturnTemp {
            return SalesOrderReturnTemp(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderReturnTemp?> {
            return arrayOfNulls(size)
        }
    }
}
