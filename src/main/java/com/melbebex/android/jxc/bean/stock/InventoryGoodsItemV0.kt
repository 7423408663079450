/*
 * Holds one goods record as Gson reads it from JSON, carries it between Android components as a
 * Parcelable, and converts it to an InventoryGoodsListBean. Parcel data flows from writeToParcel,
 * through CREATOR, into the Parcel constructor, so both must handle the ten fields in the same
 * order.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InventoryGoodsItemV0(@SerializedName("articleNumber") val articleNumber: String? = null, //商品款号(款号)
                                @SerializedName("imageUrl") val imageUrl: String? = null,
                                @SerializedName("name") val name: String? = null, //商品名称
                                @SerializedName("stockNum") val stockNum: Int? = null, //系统库存
                                @SerializedName("inventoryTime") val inventoryTime: String? = null,
                                @SerializedName("id") val id: Int? = null,
                                @SerializedName("subCategoryId") val subCategoryId: Long? = null,
                                @SerializedName("barcode") val barcode: String? = null, //商品条码
                                @SerializedName("categoryId") val categoryId: Int? = null,
                                @SerializedName("isShelf") val isShelf: Int? = null) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. readValue gives back null
     * wherever null was written, so missing numbers survive the round trip.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?
    )

    /**
     * id fills both goodsId and goodsCode. The numeric ids become strings through toString, so a
     * null id, subCategoryId or categoryId becomes the text "null", not a null field. costPrice,
     * selectedNum and sysPrintCode keep their null defaults.
     */
    fun mapToNativeData() = InventoryGoodsListBean(
            goodsId = id.toString(),
            articleNumber = articleNumber,
            imageUrl = imageUrl,
            goodsCatCode = subCategoryId.toString(),
            categoryCode = categoryId.toString(),
            goodsCode = id.toString(),
            barcode = barcode,
            goodsName = name,
            isShelf = isShelf,
            stockQty = stockNum,
            inventoryTime = inventoryTime
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(articleNumber)
        writeString(imageUrl)
        writeString(name)
        // writeValue, unlike writeInt, keeps a null stockNum distinct from 0.
        writeValue(stockNum)
        writeString(inventoryTime)
        writeValue(id)
        writeValue(subCategoryId)
        writeString(barcode)
        writeValue(categoryId)
        writeValue(isShelf)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for it when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InventoryGoodsItemV0> = object : Parcelable.Creator<InventoryGoodsItemV0> {
            override fun createFromParcel(source: Parcel): InventoryGoodsItemV0 = InventoryGoodsItemV0(source)
            override fun newArray(size: Int): Array<InventoryGoodsItemV0?> = arrayOfNulls(size)
        }
    }
}
