/*
 * Maps a purchase return order's goods record, with its SKU list, from JSON by Gson field names
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the ten fields
 * in constructor order, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @desc 采购退货单商品
 */
data class PurchaseReturnOrderGoods(
    @SerializedName(value = "purchaseOrderViewGoodsSkuVO")
    val purchaseOrderViewGoodsSkuVO: List<PurchaseReturnOrderGoodsSku>? = null,

    @SerializedName(value = "articleNumber")
    val articleNumber: String? = null,

    @SerializedName(value = "imageUrl")
    val imageUrl: String? = null,

    @SerializedName(value = "costPrice")
    val costPrice: Double? = null,

    @SerializedName(value = "goodsCatCode")
    val goodsCatCode: String? = null,

    @SerializedName(value = "categoryCode")
    val categoryCode: String? = null,

    @SerializedName(value = "goodsCode")
    val goodsCode: String? = null,

    @SerializedName(value = "barcode")
    val barcode: String? = null,

    @SerializedName(value = "goodsName")
    val goodsName: String? = null,

    @SerializedName(value = "isShelf")
    val isShelf: Int? = null
) : Parcelable {

    /**
     * Reading costPrice and isShelf with readValue and a safe cast gives null when null was
     * written, and also when the stored value has another type.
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
        // The SKU list is read back through PurchaseReturnOrderGoodsSku.CREATOR, so that type must
        // be Parcelable too.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        // writeValue keeps a null costPrice as null, which a plain writeDouble could not hold.
        parcel.writeValue(costPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(isShelf)
    }

    /**
     * Returns 0 because no file descriptors are among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the static field named CREATOR when unparceling.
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
