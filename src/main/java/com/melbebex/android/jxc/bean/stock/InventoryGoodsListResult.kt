/*
 * Holds one page of stock-count goods, filled by Gson from the JSON keys named in each
 * SerializedName, and lets that page travel inside an Android Parcel. The Parcel constructor and
 * writeToParcel must handle the five fields in the same order: four nullable Ints, then the
 * records list.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Describe:盘点商品分页结果
 */
data class InventoryGoodsListResult(
    @field:SerializedName("current") var current: Int? = null,
    @field:SerializedName("total") var total: Int? = null,
    @field:SerializedName("pages") var pages: Int? = null,
    @field:SerializedName("size") var size: Int? = null,
    @field:SerializedName("records") var records: List<InventoryGoodsListBean>? = null
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, and readValue returns null where null was
     * written. The as? cast turns any non-Int value into null, and createTypedArrayList rebuilds
     * records through InventoryGoodsListBean.CREATOR.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.createTypedArrayList(InventoryGoodsListBean.CREATOR)) {
    }

    /**
     * writeValue is used instead of writeInt so that a null page number survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(current)
        parcel.writeValue(total)
        parcel.writeValue(pages)
        parcel.writeValue(size)
        parcel.writeTypedList(records)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Android
     * looks up when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<InventoryGoodsListResult> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsListResult {
            return InventoryGoodsListResult(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for Android to fill when it reads
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<InventoryGoodsListResult?> {
            return arrayOfNulls(size)
        }
    }
}
