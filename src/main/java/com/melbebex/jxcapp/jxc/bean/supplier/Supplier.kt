/*
 * Holds one supplier record with every field nullable, and makes it Parcelable so it can travel
 * through an Android Parcel. writeToParcel writes the fields in declaration order, the Parcel
 * constructor reads them back in that same order, and CREATOR links the two.
 */
package com.melbebex.jxcapp.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

/**
 * Describe :供应商
 *
 */
data class Supplier(
    val id: String? = null,
    val supplierName: String? = null,
    val shortName: String? = null,
    val contactName: String? = null,
    val contactPhone: String? = null,
    val purchaseAmount: String? = null,
    val purchaseGoods: String? = null,
    val status: Int? = null,
    val updateTime: String? = null
): Parcelable {
    /**
     * Reads must match writeToParcel field for field; adding, removing or reordering a property on
     * one side alone shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(supplierName)
        writeString(shortName)
        writeString(contactName)
        writeString(contactPhone)
        writeString(purchaseAmount)
        writeString(purchaseGoods)
        // writeValue, paired with readValue above, lets a null status survive the round trip,
        // which writeInt could not.
        writeValue(status)
        writeString(updateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Supplier> = object : Parcelable.Creator<Supplier> {
            override fun createFromParcel(source: Parcel): Supplier = Supplier(source)
            override fun newArray(size: Int): Array<Supplier?> = arrayOfNulls(size)
        }
    }
}
