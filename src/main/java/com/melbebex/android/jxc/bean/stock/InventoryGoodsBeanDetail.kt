/*
 * Holds one goods record of an inventory bill, filled by Gson from the JSON keys in the
 * annotations or built by a mapper, and lets Android pass it between components as a Parcelable.
 * The secondary constructor rebuilds the object by reading the fields in exactly the order
 * writeToParcel writes them, so the two must change together. CREATOR is what Android calls to
 * reach that constructor.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InventoryGoodsBeanDetail(
    /**
     * 货号
     */
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    /**
     * 商品id
     */
    @SerializedName("goodsId")
    val goodsId: String? = null,
    /**
     * 图片地址
     */
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    /**
     * 成本价
     */
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    /**
     * 子分类id
     */
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
    /**
     * 商品规格
     */
    @SerializedName("inventoryBillGoodsSkuDetailVO")
    val inventoryBillGoodsSkuDetailVO: List<InventoryGoodsSkuDetail?>? = null,
    /**
     * 分类id
     */
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    /**
     * 条形码
     */
    @SerializedName("barcode")
    val barcode: String? = null,
    /**
     * 商品名
     */
    @SerializedName("goodsName")
    val goodsName: String? = null,
    /**
     * 是否上架
     */
    @SerializedName("isShelf")
    val isShelf:  Int? = null
) : Parcelable {
    /**
     * Reads back all eleven fields. Nullable numbers come through readValue, so a null written by
     * writeValue returns as null. The SKU list is rebuilt through InventoryGoodsSkuDetail.CREATOR
     * and comes back as null where a null list was written.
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
        // writeValue rather than writeDouble lets a null cost price survive the round trip.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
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

    /**
     * Android finds this companion by the name CREATOR to unparcel instances; newArray only
     * allocates null slots.
     */
    companion object CREATOR : Parcelable.Creator<InventoryGoodsBeanDetail> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsBeanDetail {
            return InventoryGoodsBeanDetail(parcel)
        }

        override fun newArray(size: Int): Array<InventoryGoodsBeanDetail?> {
            return arrayOfNulls(size)
        }
    }

}
