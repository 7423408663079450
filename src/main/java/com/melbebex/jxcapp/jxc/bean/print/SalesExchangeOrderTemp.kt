/*
 * Print data for an exchange order: the order detail, paper size, line spacing, template items and
 * font. Gson reads and writes it through its key names, and it is passed between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must handle the same five
 * fields in the same order.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.bean.a.SalesExchangeOrderDetail

import com.google.gson.annotations.SerializedName

/**
 * @desc 还货单打印实体
 */
data class SalesExchangeOrderTemp(
        /**
         * 还货单详情
         */
        @SerializedName("salesOrderInfo")
        var salesOrderInfo: SalesExchangeOrderDetail? = null,

        /**
         * 纸张尺寸
         */
        @SerializedName("printSize")
        val printSize: String? = null,

        /**
         * 行间距
         */
        @SerializedName("lineSpacing")
        var lineSpacing: Int? = null,

        /**
         * 模版内容详情
         */
        @SerializedName("printArr")
        val printArr: List<SalesOrderTempItem>? = null,

        @SerializedName("font")
        var font: Int? = null
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; the nullable Ints use readValue with a
     * safe cast so that a written null comes back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(SalesExchangeOrderDetail::class.java.classLoader),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.createTypedArrayList(SalesOrderTempItem),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(salesOrderInfo, flags)
        parcel.writeString(printSize)
        parcel.writeValue(lineSpacing)
        // This must pair with createTypedArrayList in the parcel constructor.
        parcel.writeTypedList(printArr)
        parcel.writeValue(font)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesExchangeOrderTemp> {
        override fun createFromParcel(parcel: Parcel): SalesExchangeOrderTemp {
            return SalesExchangeOrderTemp(parcel)
        }

        override fun newArray(size: Int): Array<SalesExchangeOrderTemp?> {
            return arrayOfNulls(size)
        }
    }

}
