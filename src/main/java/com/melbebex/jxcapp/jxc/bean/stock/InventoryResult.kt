/*
 * Holds one stock-count record, with every field nullable and defaulting to null, and lets it
 * travel through an Android Parcel. writeToParcel writes the fields in their declaration order,
 * and the Parcel constructor reads them back in that same order. The two lists must therefore
 * change together. CREATOR's createFromParcel is the entry point that calls that constructor.
 * Nullable numbers go through writeValue/readValue so that null survives, while strings use
 * writeString/readString.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import e.g.b.q.c_2

/**
 * 盘点记录
 */
data class InventoryResult(
        @c_2("lossMoney") val lossMoney: Double? = null,
        @c_2("lossQty") val lossQty: Int? = null,
        @c_2("surplusQty") val surplusQty: Int? = null,
        @c_2("id") val id: String? = null,
        @c_2("surplusMoney") val surplusMoney: Double? = null,
        @c_2("updateTime") val updateTime: String? = null,
        @c_2("storeId") val storeId: String? = null,
        @c_2("createTime") val createTime: String? = null,
        @c_2("tenantId") val tenantId: String? = null,
        @c_2("isDel") val isDel: Int? = null,
        @c_2("remarks") val remarks: String? = null,
        @c_2("preStockQty") val preStockQty: Int? = null,
        @c_2("goodsSkuQty") val goodsSkuQty: Int? = null,
        @c_2("updateUser") val updateUser: String? = null,
        @c_2("updateUserName") val updateUserName: String? = null,
        @c_2("billCode") val billCode: String? = null,
        @c_2("version") val version: String? = null,
        @c_2("afterStockQty") val afterStockQty: Int? = null,
        @c_2("goodsSpuQty") val goodsSpuQty: Int? = null,
        @c_2("createUser") val createUser: String? = null,
        @c_2("createUserName") val createUserName: String? = null,
        @c_2("status") val status: Int? = null
) : Parcelable {
    /**
     * Each read must match the position and kind of the write in writeToParcel; one mismatch
     * shifts every later field. The safe cast as? gives null instead of throwing when the stored
     * value was null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    /**
     * writeValue stores a type tag with each Double?/Int?, so null and non-null numbers both
     * round-trip. writeString accepts null strings directly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(lossMoney)
        parcel.writeValue(lossQty)
        parcel.writeValue(surplusQty)
        parcel.writeString(id)
        parcel.writeValue(surplusMoney)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        parcel.writeValue(isDel)
        parcel.writeString(remarks)
        parcel.writeValue(preStockQty)
        parcel.writeValue(goodsSkuQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateUserName)
        parcel.writeString(billCode)
        parcel.writeString(version)
        parcel.writeValue(afterStockQty)
        parcel.writeValue(goodsSpuQty)
        parcel.writeString(createUser)
        parcel.writeString(createUserName)
        parcel.writeValue(status)
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion object named CREATOR is exposed as the static CREATOR field that Parcelable
     * requires for recreating instances.
     */
    companion object CREATOR : Parcelable.Creator<InventoryResult> {
        override fun createFromParcel(parcel: Parcel): InventoryResult {
            return InventoryResult(parcel)
        }

        /**
         * Returns an all-null array of the requested size, which the Parcel machinery fills.
         */
        override fun newArray(size: Int): Array<InventoryResult?> {
            return arrayOfNulls(size)
        }
    }

}
