/*
 * A goods record mapped from JSON by Gson, carrying its SKU list, prices and discount settings,
 * plus temporary price and discount fields edited locally. It is Parcelable: writeToParcel writes
 * the nineteen constructor fields in a fixed order, and the Parcel constructor reads them back in
 * that same order. The body property customSelectedNum is outside the constructor, so it is left
 * out of the parcel.
 */
package com.melbebex.android.jxc.bean.goods

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode, copy and toString use only the constructor parameters, so two
 * records that differ only in customSelectedNum compare equal.
 */
data class CommonGoodsDetail(
    @SerializedName("orderViewGoodsSkuVO")
    var orderViewGoodsSkuVO: List<CommonGoodsSku>? = null,
    @SerializedName("goodsId")
    val goodsId: String? = null,
    @SerializedName("costPrice")
    var costPrice: Double? = null,
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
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
    var retailPrice: Double? = null,
    @SerializedName("tradePrice")
    val tradePrice: Double? = null,
    //临时修改零售价
    var tempModifyPrice: Double? = null,
    //修改之后的零售价格
    var modifyPrice: Double? = null,
    //优惠类型
    @SerializedName("goodsPreferentialType")
    var goodsPreferentialType: Int? = null,
    //优惠比例/金额
    @SerializedName("goodsDiscount")
    var goodsDiscount: Double? = null,
    //临时修改优惠类型
    var tempType: Int? = null,
    //临时优惠折扣
    var tempDiscount: Double? = null
) : Parcelable {
    /** The quantity picked across the SKUs on the purchase-return screen (not sent, not parcelled). */
    var customSelectedNum: Int = 0

    /**
     * Each read must match the position of its write in writeToParcel. For example, swapping
     * tempType and tempDiscount on one side would give tempType the value null, because the cast
     * fails.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CommonGoodsSku),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    /**
     * Nullable numbers go through writeValue so that a null survives the round trip. The temporary
     * price and discount fields are written too, even though they carry no SerializedName tag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeTypedList writes the size and then each SKU through CommonGoodsSku's own
        // writeToParcel, so CommonGoodsSku must be Parcelable with a matching creator; a null list
        // reads back as null.
        parcel.writeTypedList(orderViewGoodsSkuVO)
        parcel.writeString(goodsId)
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeValue(isShelf)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        // The eight nullable numbers from here on match positions twelve to nineteen of the
        // reading constructor.
        parcel.writeValue(retailPrice)
        parcel.writeValue(tradePrice)
        parcel.writeValue(tempModifyPrice)
        parcel.writeValue(modifyPrice)
        parcel.writeValue(goodsPreferentialType)
        parcel.writeValue(goodsDiscount)
        parcel.writeValue(tempType)
        parcel.writeValue(tempDiscount)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static member named CREATOR, so this companion must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<CommonGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): CommonGoodsDetail {
            return CommonGoodsDetail(parcel)
        }

        /**
         * Every slot starts as null; Parcel fills them when it reads an array.
         */
        override fun newArray(size: Int): Array<CommonGoodsDetail?> {
            return arrayOfNulls(size)
        }
    }

}
