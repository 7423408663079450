/*
 * Describes how a purchase order is printed: the order detail, paper size, line spacing, font and
 * items to print. Gson reads these from the JSON keys shown, and the object is sent across Android
 * components as a Parcelable. The order of fields in writeToParcel must match the order of reads
 * in the Parcel constructor.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo

import com.google.gson.annotations.SerializedName

/**
 * @description  采购单打印模版
 */
data class PurchaseOrderTemp(
    @SerializedName("salesOrderInfo") var salesOrderInfo: PurchaseOrderDetailInfo? = null,
    @SerializedName("printSize") val printSize: String? = null,
    @SerializedName("lineSpacing") var lineSpacing: Int? = null,
    @SerializedName("printArr") val printArr: List<SalesOrderTempItem>? = null,
    @SerializedName("font") var font: Int? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(PurchaseOrderDetailInfo::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(SalesOrderTempItem),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    /**
     * writeValue tags each Int, so a null lineSpacing or font survives the round trip.
     * writeTypedList writes a null list as a marker that createTypedArrayList reads back as null.
     */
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

    companion object CREATOR : Parcelable.Creator<PurchaseOrderTemp> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderTemp {
            return PurchaseOrderTemp(parcel)
        }

        /**
         * Returns an array of size null slots for the Parcel machinery to fill when arrays of this
         * type are unparceled.
         */
        override fun newArray(size: Int): Array<PurchaseOrderTemp?> {
            return arrayOfNulls(size)
        }
    }
}
