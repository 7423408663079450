/*
 * Carries a purchase order detail together with print settings and the list of print items. Gson
 * fills it from the named JSON keys, and it moves between Android components as a Parcelable. The
 * Parcel constructor reads the five fields in exactly the order that writeToParcel writes them,
 * and CREATOR passes each incoming parcel to that constructor.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.google.gson.annotations.SerializedName

/**
 * @description  采购单模板数据
 */

data class PurchaseOrderTemp(@SerializedName("salesOrderInfo")
                             var salesOrderInfo: PurchaseOrderDetailInfo? = null,
                             @SerializedName("printSize")
                             val printSize: String? = null,
                             @SerializedName("lineSpacing")
                             var lineSpacing: Int? = null,
                             @SerializedName("printArr")
                             val printArr: MutableList<SalesOrderTempItem>? = null,
                             @SerializedName("font")
                             var font: Int? = null): Parcelable {

        /**
         * Each read must mirror the matching write in writeToParcel; swapping two reads would hand
         * one field's bytes to another. Here SalesOrderTempItem refers to its companion object,
         * which serves as the Parcelable.Creator for the item list.
         */
        constructor(parcel: Parcel) : this(
                parcel.readParcelable(PurchaseOrderDetailInfo::class.java.classLoader),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.createTypedArrayList(SalesOrderTempItem),
                parcel.readValue(Int::class.java.classLoader) as? Int
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(salesOrderInfo, flags)
                parcel.writeString(printSize)
                // writeValue records a type tag with the value, so a null lineSpacing or font
                // comes back as null rather than 0.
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

                override fun newArray(size: Int): Array<PurchaseOrderTemp?> {
                        return arrayOfNulls(size)
                }
        }
}
