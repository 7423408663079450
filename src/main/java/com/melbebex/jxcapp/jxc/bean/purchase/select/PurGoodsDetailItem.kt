/*
 * Describes one SKU row of a goods record. Gson fills it from the keys in the SerializedName
 * annotations, and it travels inside PurGoodsDetail's parcelled list. writeToParcel and the Parcel
 * constructor handle the same eleven values in the same order, so any new property must be added
 * to both at the same position. storageQty and costprice are var, so a row can be edited after
 * parsing.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.select

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurGoodsDetailItem(
    @field:SerializedName("storageQty") var storageQty: Int? = null,
    @field:SerializedName("propids") val propids: String? = null,
    @field:SerializedName("propstring") val propstring: String? = null,
    @field:SerializedName("skuStock") val skuStock: Int? = null,
    @field:SerializedName("articlenumber") val articlenumber: String? = null,
    @field:SerializedName("costprice") var costprice: Double? = null,
    @field:SerializedName("goodsCode") val goodsCode: String? = null,
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("barcode") val barcode: String? = null,
    @field:SerializedName("goodsSkuName") val goodsSkuName: String? = null,
    @field:SerializedName("goodsSkuCode") val goodsSkuCode: String? = null
) : Parcelable {
    /**
     * Int and Double values come through readValue, so a null written by writeValue reads back as
     * null rather than zero. The as? casts give null if the stored value has another type.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(storageQty)
        parcel.writeString(propids)
        parcel.writeString(propstring)
        parcel.writeValue(skuStock)
        parcel.writeString(articlenumber)
        parcel.writeValue(costprice)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuName)
        parcel.writeString(goodsSkuCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * PurGoodsDetail's createTypedArrayList uses this creator to rebuild each row. newArray
     * returns an array of nulls of the given size.
     */
    companion object CREATOR : Parcelable.Creator<PurGoodsDetailItem> {
        override fun createFromParcel(parcel: Parcel): PurGoodsDetailItem {
            return PurGoodsDetailItem(parcel)
        }

        override fun newArray(size: Int): Array<PurGoodsDetailItem?> {
            return arrayOfNulls(size)
        }
    }

}
