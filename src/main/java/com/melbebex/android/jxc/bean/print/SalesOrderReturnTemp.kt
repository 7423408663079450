/*
 * Holds a sales return order detail alongside the print layout settings and print item list. Gson
 * maps these fields from JSON, and Parcelable lets them pass between screens. The Parcel
 * constructor and writeToParcel must handle the five fields in the same sequence, and CREATOR
 * builds each instance from a parcel through that constructor.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.google.gson.annotations.SerializedName

/**
 * @description 销售退货单模板数据
 */

data class SalesOrderReturnTemp(
    @SerializedName("salesOrderInfo")
    var salesOrderInfo: SalesReturnOrderDetail? = null,
    @SerializedName("printSize")
    val printSize: String? = null,
    @SerializedName("lineSpacing")
    var lineSpacing: Int? = null,
    @SerializedName("printArr")
    val printArr: MutableList<SalesOrderTempItem>? = null,
    @SerializedName("font")
    var font: Int? = null
) : Parcelable {
    /**
     * Reads the fields back in write order. The SalesReturnOrderDetail class loader lets
     * readParcelable find that type's creator, and a null detail written earlier comes back as
     * null.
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
        // The items are written without class names, so reading them relies on the
        // SalesOrderTempItem creator that the constructor passes.
        parcel.writeTypedList(printArr)
        parcel.writeValue(font)
    }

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
