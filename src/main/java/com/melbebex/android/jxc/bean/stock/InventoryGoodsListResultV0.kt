/*
 * Carries the same paged shape as InventoryGoodsListResult, with records of InventoryGoodsItemV0,
 * but every field is read-only after construction.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InventoryGoodsListResultV0(
    @field:SerializedName("current") val current: Int? = null,
    @field:SerializedName("total")   val total:   Int? = null,
    @field:SerializedName("pages")   val pages:   Int? = null,
    @field:SerializedName("size")    val size:    Int? = null,
    @field:SerializedName("records") val records: List<InventoryGoodsItemV0>? = null
) : Parcelable {

    /**
     * The as Int? cast throws ClassCastException on a non-null non-Int value, whereas
     * InventoryGoodsListResult's as? yields null. A null written by writeValue still reads back as
     * null.
     */
    constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.createTypedArrayList(InventoryGoodsItemV0.CREATOR)
    )

    override fun describeContents() = 0

    /**
     * with(dest) makes the writes act on dest, and the order must match the constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(current)
        writeValue(total)
        writeValue(pages)
        writeValue(size)
        writeTypedList(records)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InventoryGoodsListResultV0> = object : Parcelable.Creator<InventoryGoodsListResultV0> {
            override fun createFromParcel(source: Parcel): InventoryGoodsListResultV0 = InventoryGoodsListResultV0(source)
            override fun newArray(size: Int): Array<InventoryGoodsListResultV0?> = arrayOfNulls(size)
        }
    }
}
