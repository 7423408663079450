/*
 * Models one SKU line of a sales return order, filled from JSON through Gson field names, and lets
 * it travel between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must handle the fields in the same order, and CREATOR rebuilds instances through that
 * constructor. Nullable numbers go through writeValue and readValue so that a missing price or
 * quantity stays null after the round trip.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 销售退货商品规格数据bean
 */
data class SalesReturnOrderGoodsSku(

    /**
     * 规格字符串
     */
    @SerializedName(value = "propString")
    val propString: String? = null,
    /**
     * 规格id
     */
    @SerializedName(value = "propIds")
    val propIds: String? = null,

    /**
     * 成交价
     */
    @SerializedName(value = "goodsTransactionPrice")
    val goodsTransactionPrice: Double? = null,

    /**
     * 零售价
     */
    @SerializedName(value = "retailPrice")
    val retailPrice: Double? = null,

    /**
     * 库存量
     */
    @SerializedName(value = "stockQty")
    val stockQty: Int? = null,

    /**
     * 可退数量
     */
    @SerializedName(value = "canReturnQty")
    val canReturnQty: Int? = null,

    /**
     * 更新人ID
     */
    @SerializedName(value = "updateUser")
    val updateUser: String? = null,

    /**
     * 更新时间
     */
    @SerializedName(value = "updateTime")
    val updateTime: String? = null,

    /**
     * 成本价
     */
    @SerializedName(value = "goodsCostPrice")
    val goodsCostPrice: Double? = null,

    /**
     * 货号
     */
    @SerializedName(value = "articleNumber")
    val articleNumber: String? = null,

    /**
     * 创建时间
     */
    @SerializedName(value = "createTime")
    val createTime: String? = null,

    /**
     * 交易数量
     */
    @SerializedName(value = "transQty")
    val transQty: Int? = null,

    /**
     * 创建人ID
     */
    @SerializedName(value = "createUser")
    val createUser: String? = null,

    /**
     * 条码
     */
    @SerializedName(value = "barcode")
    val barcode: String? = null,

    /**
     * 商品管理G码
     */
    @SerializedName(value = "goodsSpuCode")
    val goodsSpuCode: String? = null,

    /**
     * 是否删除
     */
    @SerializedName(value = "isDel")
    val isDel: Int? = null,

    /**
     * 规格管理S码
     */
    @SerializedName(value = "goodsSkuCode")
    val goodsSkuCode: String? = null

    ) : Parcelable {

    /**
     * Reads all seventeen fields in exactly the order writeToParcel writes them. Swapping two
     * reads would put values into the wrong properties without any error. Each boxed number is
     * read with readValue and a safe cast, so a null that was written comes back as null rather
     * than zero.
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
            parcel.readString()) {
    }

    /**
     * The flags argument is ignored, and every field is written, nulls included, in constructor
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        // writeValue is used here instead of writeDouble because it records a type tag, which lets
        // a null Double be stored.
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(retailPrice)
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
     * Naming the companion CREATOR exposes the static CREATOR field that Parcel uses to recreate
     * this class.
     */
    companion object CREATOR : Parcelable.Creator<SalesReturnOrderGoodsSku> {
        override fun createFromParcel(parcel: Parcel): SalesReturnOrderGoodsSku {
            return SalesReturnOrderGoodsSku(parcel)
        }

        /**
         * Returns an all-null array of the requested size, which the caller fills with instances
         * afterwards.
         */
        override fun newArray(size: Int): Array<SalesReturnOrderGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
