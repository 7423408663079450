/*
 * Models one goods entry of a purchase return order, filled by Gson from the JSON keys in the
 * SerializedName annotations and passed between Android components as a Parcelable. The secondary
 * constructor reads fields in exactly the order writeToParcel writes them, and the companion
 * CREATOR rebuilds instances through that constructor.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PurchaseReturnOrderGoods(
    @SerializedName("purchaseOrderViewGoodsSkuVO")
    val purchaseOrderViewGoodsSkuVO: List<PurchaseReturnOrderGoodsSku>? = null,
    @SerializedName("articleNumber")
    val articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,//商品图片
    @SerializedName("costPrice")
    val costPrice: Double? = null,//成本价
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,//商品分类代码
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,//商品代码
    @SerializedName("barcode")
    val barcode: String? = null,//条码
    @SerializedName("goodsName")
    val goodsName: String? = null,//商品名称
    @SerializedName("isShelf")
    val isShelf: Int? = null
) : Parcelable {
    /**
     * The read order must mirror writeToParcel one for one, so any new field has to be added at
     * the same position in both. A null written list comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PurchaseReturnOrderGoodsSku.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        // writeValue stores a type tag, so a null costPrice reads back as null rather than 0.0.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(isShelf)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseReturnOrderGoods> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnOrderGoods {
            return PurchaseReturnOrderGoods(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseReturnOrderGoods?> {
            return arrayOfNulls(size)
        }
    }
}
