/*
 * Holds a sales order print template mapped from JSON by Gson and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order: order info, printSize, lineSpacing, printArr, font. A change to one of them needs the
 * same change to the other.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.google.gson.annotations.SerializedName

/**
 * describe：销售订单打印模板对象
 */
data class SalesOrderTemp(
    @SerializedName("salesOrderInfo")
    var salesOrderInfo: SalesOrderDetail? = null,
    @SerializedName("printSize")
    val printSize: String? = null,
    @SerializedName("lineSpacing")
    var lineSpacing: Int? = null,
    @SerializedName("printArr")
    val printArr: MutableList<SalesOrderTempItem>? = null,
    @SerializedName("font")
    var font: Int? = null
) : Parcelable{
    /**
     * readValue returns Any?, so as? Int turns a written null back into null. createTypedArrayList
     * builds each item through the SalesOrderTempItem CREATOR and returns null when a null list
     * was written.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(SalesOrderDetail::class.java.classLoader),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.createTypedArrayList(SalesOrderTempItem),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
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
     * Named CREATOR so that Android finds a static CREATOR field when it unparcels this class.
     */
    companion object CREATOR : Parcelable.Creator<SalesOrderTemp> {
        override fun createFromParcel(parcel: Parcel): SalesOrderTemp {
            return SalesOrderTemp(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderTemp?> {
            return arrayOfNulls(size)
        }
    }
}
