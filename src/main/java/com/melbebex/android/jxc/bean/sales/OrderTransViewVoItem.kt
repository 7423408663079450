/*
 * Carries one payment line of an order: the pay type id and name plus the amount moved. Gson fills
 * it from JSON, and it is passed between Android components as a Parcelable.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderTransViewVoItem(
    @SerializedName("payTypeId")
    val payTypeId: String? = null,
    @SerializedName("transMoney")
    val transMoney: Double? = null,
    @SerializedName("payTypeName")
    val payTypeName: String? = null
) : Parcelable {
    /**
     * The amount goes through readValue because writeValue stores a type tag, so a null transMoney
     * comes back as null rather than 0.0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payTypeId)
        // writeValue is used instead of writeDouble because writeDouble cannot store a null
        // transMoney.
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
