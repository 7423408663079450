/*
 * Carries one purchase-order goods line, with its list of SKU entries, prices, codes and names,
 * filled from JSON through Gson field names and passed between Android components as a Parcelable.
 * Extra local fields hold a return count and working prices. writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurchaseOrderDetail(
    @SerializedName("purchaseOrderViewGoodsSkuVO")
    var purchaseOrderViewGoodsSkuVO: List<PurchaseOrderDetailSku>? = null,
    @SerializedName("articleNumber")
    var articleNumber: String? = null,
    @SerializedName("imageUrl")
    val imageUrl: String? = null,
    @SerializedName("costPrice")
    var costPrice: Double? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    @SerializedName("goodsCatCode")
    val goodsCatCode: String? = null,
    @SerializedName("categoryCode")
    val categoryCode: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("barcode")
    var barcode: String? = null,
    @SerializedName("goodsName")
    var goodsName: String? = null,
    @SerializedName("otherProperties")
    var otherProperties: String? = null,
    @SerializedName("sysPrintCode")
    var sysPrintCode: String? = null,
    @SerializedName("isShelf")
    val isShelf: Int? = null,
    //本地字段
    var customReturnNum: Int = 0,
    //本地临时字段,进销存成本价记录
    var tempCostPrice: Double? = null,
    //本地临时字段,要修改价格
    var modifyPrice: Double? = null
) : Parcelable {
    /**
     * Fields are read back in the exact order writeToParcel wrote them, so any field added or
     * moved must change both places. Nullable Double and Int fields use readValue, which keeps
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(PurchaseOrderDetailSku.CREATOR),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null SKU list is written as length -1, and createTypedArrayList turns that back into
        // null rather than an empty list.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
        parcel.writeString(articleNumber)
        parcel.writeString(imageUrl)
        // writeValue stores a type tag before the number, so a null price comes back as null and
        // not 0.0.
        parcel.writeValue(costPrice)
        parcel.writeValue(retailPrice)
        parcel.writeString(goodsCatCode)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeString(otherProperties)
        parcel.writeString(sysPrintCode)
        parcel.writeValue(isShelf)
        // customReturnNum is never null, so it goes out as a plain int and its default of 0
        // survives the round trip.
        parcel.writeInt(customReturnNum)
        parcel.writeValue(tempCostPrice)
        parcel.writeValue(modifyPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through this companion named CREATOR. newArray only makes an array
     * of the given size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderDetail> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderDetail {
            return PurchaseOrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseOrderDetail?> {
            return arrayOfNulls(size)
        }
    }
}
