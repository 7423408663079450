/*
 * Holds one goods entry with its nested SKU list, filled from JSON through the SerializedName keys
 * and passed between Android components as a Parcelable. The parcel constructor rebuilds an
 * instance by reading values in exactly the order writeToParcel writes them, and CREATOR calls
 * that constructor. Nullable numbers travel through writeValue and readValue so that null survives
 * the round trip.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so an instance can be built with any subset of
 * values.
 */
data class SalesReturnOrderGoods(
        @SerializedName("purchaseOrderViewGoodsSkuVO")
        val purchaseOrderViewGoodsSkuVO: List<SalesReturnOrderGoodsSku>? = null,
        @SerializedName("goodsId")
        val goodsId: String? = null,
        @SerializedName("costPrice")
        val costPrice: Double? = null,
        @SerializedName("goodsCatCode")
        val goodsCatCode: String? = null,
        @SerializedName("goodsShareEquallyPrice")
        val goodsShareEquallyPrice: Double? = null,
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        @SerializedName("isShelf")
        val isShelf: Int? = null,
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("goodsCode")
        val goodsCode: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("goodsName")
        val goodsName: String? = null,
        @SerializedName("retailPrice")
        val retailPrice: Double? = null,
        @SerializedName("tradePrice")
        val tradePrice: Double? = null
) : Parcelable {
    /**
     * Reads must match the write order field by field; swapping any two would shift every later
     * value onto the wrong field.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(SalesReturnOrderGoodsSku),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(goodsId)
        // writeValue stores a type tag before the number, so a null costPrice stays null instead
        // of becoming 0.0.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeValue(goodsShareEquallyPrice)
        parcel.writeString(categoryCode)
        parcel.writeValue(isShelf)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(retailPrice)
        parcel.writeValue(tradePrice)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the unparceling factory by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<SalesReturnOrderGoods> {
        override fun createFromParcel(parcel: Parcel): SalesReturnOrderGoods {
            return SalesReturnOrderGoods(parcel)
        }

        override fun newArray(size: Int): Array<SalesReturnOrderGoods?> {
            return arrayOfNulls(size)
        }
    }
}
