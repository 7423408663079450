/*
 * Describes one SKU in a stock count: codes, barcode, property text and ids, stock and cost price.
 * It adds two mutable fields, isHighLight and inventoryNum. All ten fields pass through the Parcel
 * in one fixed order. Strings go through writeString and readString, and the numbers and the
 * Boolean go through writeValue and readValue so their nulls are kept. Because this is a data
 * class, equals and hashCode cover both mutable fields too.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * isHighLight and inventoryNum have no SerializedName, but they are still written to the parcel,
 * so they survive being passed between screens.
 */
data class InventoryGoodsSkuDetail(
    @field:SerializedName("articleNumber")   val articleNumber: String? = null,
    @field:SerializedName("propString")      val propString: String? = null,
    @field:SerializedName("propIds")         val propIds: String? = null,
    @field:SerializedName("skuStock")        val skuStock: Int? = null,
    @field:SerializedName("goodsCostPrice")  val goodsCostPrice: Double? = null,
    @field:SerializedName("barcode")         val barcode: String? = null,
    @field:SerializedName("goodsSpuCode")    val goodsSpuCode: String? = null,
    @field:SerializedName("goodsSkuCode")    val goodsSkuCode: String? = null,
    var isHighLight: Boolean? = null,
    var inventoryNum: Int? = null) : Parcelable {
    /**
     * Positions must mirror writeToParcel: three Strings, Int, Double, three Strings, Boolean,
     * Int. Swapping any two reads would put values into the wrong fields or make a cast return
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readValue(Int::class.java.classLoader) as? Int)

    /**
     * For example, a null skuStock is written as a null marker and read back as null, not 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(articleNumber)
        parcel.writeString(propString)
        parcel.writeString(propIds)
        parcel.writeValue(skuStock)
        parcel.writeValue(goodsCostPrice)
        parcel.writeString(barcode)
        parcel.writeString(goodsSpuCode)
        parcel.writeString(goodsSkuCode)
        // isHighLight and inventoryNum are vars, so the values written are whatever was last set
        // before parceling.
        parcel.writeValue(isHighLight)
        parcel.writeValue(inventoryNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The named companion object supplies the static CREATOR that Android needs to rebuild this
     * class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<InventoryGoodsSkuDetail> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsSkuDetail {
            return InventoryGoodsSkuDetail(parcel)
        }

        override fun newArray(size: Int): Array<InventoryGoodsSkuDetail?> {
            return arrayOfNulls(size)
        }
    }
}
