/*
 * Holds one SKU line of a purchase return order, with every field mapped from JSON by Gson,
 * nullable and null by default. It is Parcelable so it can be passed between Android components.
 * writeToParcel writes the fields in declaration order, and the Parcel constructor reads them back
 * in that same order. Strings go through writeString/readString and numbers through
 * writeValue/readValue, so a null number survives the round trip.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurchaseReturnOrderGoodsSku(

    @SerializedName("propString")
    val propString: String? = null,

    @SerializedName("propIds")
    val propIds: String? = null,

    @SerializedName("goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,

    @SerializedName("costPrice")
    val costPrice: Double? = null,

    @SerializedName("stockQty")
    val stockQty: Int? = null,

    @SerializedName("canReturnQty")
    val canReturnQty: Int? = null,

    @SerializedName("updateUser")
    val updateUser: String? = null,

    @SerializedName("updateTime")
    val updateTime: String? = null,

    @SerializedName("goodsCostPrice")
    val goodsCostPrice: Double? = null,

    @SerializedName("articleNumber")
    val articleNumber: String? = null,

    @SerializedName("createTime")
    val createTime: String? = null,

    @SerializedName("transQty")
    val transQty: Int? = null,

    @SerializedName("createUser")
    val createUser: String? = null,

    @SerializedName("barcode")
    val barcode: String? = null,

    @SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,

    @SerializedName("isDel")
    val isDel: Int? = null,

    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null
): Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes, or every later value shifts. readValue
     * returns the boxed Double or Int that was written, or null if null was written, and the safe
     * cast turns anything else into null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        // writeValue tags each value with its type, so a null price or quantity comes back as null
        // rather than 0, which writeDouble or writeInt could not do.
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(costPrice)
        parcel.writeValue(stockQty)
        parcel.writeValue(canReturnQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(goodsCostPrice)
        parcel.writeString(articleNumber)
        parcel.writeString(createTime)
        parcel.writeValue(transQty)
        parcel.writeString(createUser)
        parcel.writeString(barcode)
        parcel.writeString(goodsSpuCode)
        parcel.writeValue(isDel)
        parcel.writeString(goodsSkuCode)
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * framework looks up when it rebuilds instances.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderGoodsSku> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderGoodsSku {
            return PurchaseReturnOrderGoodsSku(parcel)
        }

        /**
         * Returns an array of `size` nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<PurchaseReturnOrderGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
