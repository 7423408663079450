/*
 * Holds one goods line of a sales return order, as mapped from JSON by Gson through the
 * SerializedName keys, and lets it pass between Android components as a Parcelable. The parcel
 * constructor reads the fourteen fields in exactly the order writeToParcel writes them. The
 * CREATOR companion calls that constructor to rebuild instances, so both methods must change
 * together when a field is added or moved.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 销售退货单商品
 */
data class SalesReturnOrderGoods(
    @SerializedName("purchaseOrderViewGoodsSkuVO")
    val purchaseOrderViewGoodsSkuVO: List<SalesReturnOrderGoodsSku>? = null,//商品规格列表
    @SerializedName("goodsId")
    val goodsId: String? = null,//商品ID
    @SerializedName("costPrice")
    val costPrice: Double? = null,//成本价
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,//类目编码
    @SerializedName("goodsShareEquallyPrice")
    val goodsShareEquallyPrice: Double? = null,//分摊均价
    @SerializedName("categoryCode")
    val categoryCode: String? = null,//分类编码
    @SerializedName("isShelf")
    val isShelf: Int? = null,//是否上下架
    @SerializedName("articleNumber")
    val articleNumber: String? = null,//货号
    @SerializedName("imageUrl")
    val imageUrl: String? = null,//图片地址
    @SerializedName("goodsCode")
    val goodsCode: String? = null,//商品编号
    @SerializedName("barcode")
    val barcode: String? = null,//条形码
    @SerializedName("goodsName")
    val goodsName: String? = null,//商品名称
    @SerializedName("retailPrice")
    val retailPrice: Double? = null,//零售价
    @SerializedName("tradePrice")
    val tradePrice: Double? = null//批发价
) : Parcelable {
    /**
     * Reads back by position, so any mismatch with writeToParcel shifts every later field.
     * Nullable numbers come through readValue, so a value written as null reads back as null, and
     * the safe cast yields null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(SalesReturnOrderGoodsSku.CREATOR),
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
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(goodsId)
        // writeValue is used for the nullable Double and Int fields because it records null, which
        // writeDouble or writeInt cannot.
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
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesReturnOrderGoods> {
        override fun createFromParcel(parcel: Parcel): SalesReturnOrderGoods {
            return SalesReturnOrderGoods(parcel)
        }

        /**
         * Every slot starts as null and is left for the caller to fill.
         */
        override fun newArray(size: Int): Array<SalesReturnOrderGoods?> {
            return arrayOfNulls(size)
        }
    }
}
