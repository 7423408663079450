/*
 * Holds one inventoried goods record that Gson fills by the annotated field names, and lets that
 * record be passed between Android components as a Parcelable. The secondary constructor rebuilds
 * an instance by reading fields in the same order that writeToParcel writes them. CREATOR sends
 * unparceling to that constructor.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class InventoryGoodsBeanDetail(
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        @SerializedName("goodsId")
        val goodsId: String? = null,
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        @SerializedName("costPrice")
        val costPrice: Double? = null,
        @SerializedName("goodsCatCode")
        val goodsCatCode: String? = null,
        @SerializedName("inventoryBillGoodsSkuDetailVO")
        val inventoryBillGoodsSkuDetailVO: List<InventoryGoodsSkuDetail>? = null,
        @SerializedName("categoryCode")
        val categoryCode: String? = null,
        @SerializedName("goodsCode")
        val goodsCode: String? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("goodsName")
        val goodsName: String? = null,
        @SerializedName("isShelf")
        val isShelf: Int? = null

) : Parcelable {
    /**
     * Each read must match the type and position of its write in writeToParcel, because reordering
     * either side shifts every later field. Casting readValue restores null for the nullable
     * Double and Int. The SKU list is rebuilt through the SKU class's own CREATOR.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.createTypedArrayList(InventoryGoodsSkuDetail.CREATOR),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(articleNumber)
        parcel.writeString(goodsId)
        parcel.writeString(imageUrl)
        // writeValue is used instead of writeDouble so that a missing cost price comes back as
        // null rather than 0.0. isShelf below works the same way.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        // writeTypedList writes the length first, so an empty list comes back empty and a null
        // list comes back null.
        parcel.writeTypedList(inventoryBillGoodsSkuDetailVO)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(isShelf)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InventoryGoodsBeanDetail> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsBeanDetail {
            return InventoryGoodsBeanDetail(parcel)
        }

        override fun newArray(size: Int): Array<InventoryGoodsBeanDetail?> {
            return arrayOfNulls(size)
        }
    }
}
