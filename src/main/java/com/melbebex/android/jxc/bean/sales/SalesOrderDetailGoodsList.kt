/*
 * Models one goods line of a sales order detail, filled from JSON by Gson through the
 * @SerializedName keys, and makes it Parcelable so it can be passed between Android components.
 * writeToParcel writes all sixteen properties in primary-constructor order, and the Parcel
 * constructor reads them back in that same order, so the two must change together. The nested SKU
 * list is parcelled through SalesOrderDetailGoodsSku.CREATOR, and the CREATOR companion is what
 * Android uses to rebuild instances.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SalesOrderDetailGoodsList(

    @SerializedName("purchaseOrderViewGoodsSkuVO")
    var purchaseOrderViewGoodsSkuVO: MutableList<SalesOrderDetailGoodsSku>?=null, //子sku
    @SerializedName("goodsId")
    val goodsId: String?=null, //商品id
    @SerializedName("costPrice")
    val costPrice: Double?=null, //成本价
    @SerializedName("goodsCatCode")
    val goodsCatCode: String?=null, // 品類code
    @SerializedName("categoryCode")
    val categoryCode: String?=null, // 分類Code
    @SerializedName("isShelf")
    val isShelf: Int?=null, // 是否上架
    @SerializedName("articleNumber")
    val articleNumber: String?=null, //商品货号
    @SerializedName("imageUrl")
    val imageUrl: String?=null, //图片
    @SerializedName("goodsCode")
    val goodsCode: String?=null, //商品编号
    @SerializedName("barcode")
    val barcode: String?=null, //条码
    @SerializedName("goodsName")
    val goodsName: String?=null, //商品名称
    @SerializedName("retailPrice")
    val retailPrice: Double?=null,//零售价
    @SerializedName("tradePrice")
    val tradePrice: Double?=null,//批发价
    @SerializedName("goodsShareEquallyPrice")
    var goodsShareEquallyPrice: Double?=null,//均摊后金额
    var customReturnNum: Int?=null,//退货数量
    var tempReturnPrice: Double?=null//退货金额
)
    : Parcelable {
    /**
     * Each read must match the type and position of the write in writeToParcel. A mismatch shifts
     * every later field. Boxed numbers come back through readValue, so a null written stays null,
     * and the safe cast gives null rather than throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(SalesOrderDetailGoodsSku.CREATOR),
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
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a -1 count, which createTypedArrayList turns back into null
        // rather than an empty list.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(goodsId)
        // writeValue is used for the nullable Double and Int fields because writeDouble and
        // writeInt cannot carry null.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeValue(isShelf)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(retailPrice)
        parcel.writeValue(tradePrice)
        parcel.writeValue(goodsShareEquallyPrice)
        parcel.writeValue(customReturnNum)
        parcel.writeValue(tempReturnPrice)
    }

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesOrderDetailGoodsList> {
        override fun createFromParcel(parcel: Parcel): SalesOrderDetailGoodsList {
            return SalesOrderDetailGoodsList(parcel)
        }

        /**
         * The array slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<SalesOrderDetailGoodsList?> {
            return arrayOfNulls(size)
        }
    }

}
