/*
 * Holds a sales order print template: the order detail, a print size, line spacing, font and a
 * list of item entries, all nullable and tagged with serialized names for JSON keys. It also
 * implements Android's Parcelable, so the object can travel inside a Parcel. The parcel
 * constructor and writeToParcel must stay in the same field order, and the nested items go through
 * SalesOrderTempItem's own creator.
 */
package com.melbebex.jxcapp.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import e.g.b.q.SerializedName

data class SalesOrderTemp(
    @SerializedName("salesOrderInfo") var salesOrderInfo: SalesOrderDetail? = null,
    @SerializedName("printSize") val printSize: String? = null,
    @SerializedName("lineSpacing") var lineSpacing: Int? = null,
    @SerializedName("printArr") val printArr: MutableList<SalesOrderTempItem>? = null,
    @SerializedName("font") var font: Int? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SalesOrderDetail::class.java.classLoader),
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
     * The companion is named CREATOR so Android's Parcelable machinery can find it by that name.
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
