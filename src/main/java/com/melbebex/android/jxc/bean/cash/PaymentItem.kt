/*
 * Holds one payment entry: a type code, the amount paid, and a type ID and name. Gson maps it from
 * JSON and it travels between components as a Parcelable. Reads and writes must follow the same
 * field order, or every later value shifts.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 支付方式数据类
 */
data class PaymentItem(
    @field:SerializedName("payType")
    val payType: Int? = null,
    @field:SerializedName("realPay")
    val realPay: Double? = null,
    @field:SerializedName("payTypeId")
    val payTypeId: String? = null,
    @field:SerializedName("payTypeName")
    val payTypeName: String? = null
) : Parcelable {
    /**
     * A null payType or realPay is written by writeValue as a null entry, and the as? casts read
     * it back as null rather than failing.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as? Int,
        source.readValue(Double::class.java.classLoader) as? Double,
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(payType)
        writeValue(realPay)
        writeString(payTypeId)
        writeString(payTypeName)
    }

    companion object CREATOR : Parcelable.Creator<PaymentItem> {
        override fun createFromParcel(source: Parcel): PaymentItem = PaymentItem(source)
        override fun newArray(size: Int): Array<PaymentItem?> = arrayOfNulls(size)
    }
}
