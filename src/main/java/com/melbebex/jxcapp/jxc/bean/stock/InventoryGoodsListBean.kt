/*
 * Describes one goods entry as fully nullable fields: identity, cost price, category codes, shelf
 * state, stock count, inventory time, a selected count and a print code. It is Parcelable. The
 * Parcel constructor, reached through the CREATOR companion, mirrors writeToParcel field for
 * field.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import e.g.b.q.SerializedName

/**
 * 商品列表数据item
 */
data class InventoryGoodsListBean(
    /**
     * 商品id
     */
    @SerializedName("goodsId")
    val goodsId: String? = null,
    /**
     * 商品货号
     */
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    /**
     * 商品封面图
     */
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    /**
     * 商品进价
     */
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    /**
     * 商品二级品类code
     */
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
    /**
     * 商品品类code
     */
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    /**
     * 商品编码
     */
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    /**
     * 商品条码
     */
    @SerializedName("barcode")
    val barcode: String? = null,
    /**
     * 商品名称
     */
    @SerializedName("goodsName")
    val goodsName: String? = null,
    /**
     * 商品上下架状态
     */
    @SerializedName("isShelf")
    val isShelf: Int? = null,
    /**
     * 库存
     */
    @SerializedName("stockQty")
    val stockQty: Int? = null,
    /**
     * 盘点时间
     */
    @SerializedName("inventoryTime")
    val inventoryTime: String? = null,
    /**
     * 已选择数量
     */
    var selectedNum: Int? = null,
    /**
     * 系统打印码
     */
    @SerializedName("sysPrintCode")
    val sysPrintCode: String? = null
) : Parcelable {
    /**
     * Reads fourteen values in writeToParcel's order, with costPrice fourth and selectedNum
     * thirteenth. The safe casts turn a null, or a value of another type, into null instead of
     * throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    /**
     * selectedNum has no serialized key and is mutable, yet it is written here in thirteenth
     * place, so a count set after construction survives parcelling. Any reordering must be matched
     * in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodsId)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(isShelf)
        parcel.writeValue(stockQty)
        parcel.writeString(inventoryTime)
        parcel.writeValue(selectedNum)
        parcel.writeString(sysPrintCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on the class, which is
     * where Android looks for the Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<InventoryGoodsListBean> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsListBean {
            return InventoryGoodsListBean(parcel)
        }

        /**
         * Returns an array whose slots all start as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<InventoryGoodsListBean?> {
            return arrayOfNulls(size)
        }
    }
}
