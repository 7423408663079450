/*
 * Bundles a sales exchange order detail with the print size, line spacing, font and print item
 * list used for printing. Gson fills the fields by their serialized names, and Parcelable support
 * lets the object travel in Intents or Bundles. writeToParcel and the Parcel constructor share one
 * fixed field order, so both sides must change together.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.bean.order.SalesExchangeOrderDetail
import com.google.gson.annotations.SerializedName

/**
 * @description 销售换货单模板数据
 */

data class SalesExchangeOrderTemp(
    @SerializedName("salesOrderInfo")
    var salesOrderInfo: SalesExchangeOrderDetail? = null,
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
     * The read order matches the write order: detail, size, spacing, items, font. readValue cast
     * with as? Int turns a missing or null spacing or font into null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SalesExchangeOrderDetail::class.java.classLoader),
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
        // If printArr is null, this writes a marker that makes createTypedArrayList return null on
        // read, so the list comes back null instead of empty.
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
