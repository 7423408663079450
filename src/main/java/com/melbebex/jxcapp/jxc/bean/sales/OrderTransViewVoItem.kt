/*
 * Holds one payment entry of an order: a pay type id and name and the money taken. Gson reads it
 * from JSON, and it is passed between Android components as a Parcelable.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderTransViewVoItem(
    @SerializedName("payTypeId") val payTypeId: String? = null,
    @SerializedName("transMoney") val transMoney: Double? = null,
    @SerializedName("payTypeName") val payTypeName: String? = null
) : Parcelable {
    /**
     * The amount uses readValue instead of a primitive read so that a null amount survives the
     * round trip. writeValue tags the value with its type, and the safe cast gives null when no
     * Double was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payTypeId)
        parcel.writeValue(transMoney)
        parcel.writeString(payTypeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderTransViewVoItem> {
        override fun createFromParcel(parcel: Parcel): OrderTransViewVoItem {
            return OrderTransViewVoItem(parcel)
        }

        override fun newArray(size: Int): Array<OrderTransViewVoItem?> {
            return arrayOfNulls(size)
        }
    }
}
