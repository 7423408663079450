/*
 * Holds one goods line of a sales order as mapped by Gson from the JSON keys named in its
 * annotations, and lets it travel between Android components as a Parcelable. The secondary
 * constructor reads fields in exactly the order writeToParcel writes them, so adding, removing or
 * reordering a property means changing both in step. Nullable numbers go through
 * writeValue/readValue, which keeps a null distinct from zero across the round trip.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SalesOrderDetailGoodsList(
    @SerializedName("purchaseOrderViewGoodsSkuVO") var purchaseOrderViewGoodsSkuVO: List<SalesOrderDetailGoodsSku>? = null,
    @SerializedName("goodsId") val goodsId: String? = null,
    @SerializedName("costPrice") val costPrice: Double? = null,
    @SerializedName("goodsCatCode") val goodsCatCode: String? = null,
    @SerializedName("categoryCode") val categoryCode: String? = null,
    @SerializedName("isShelf") val isShelf: Int? = null,
    @SerializedName("articleNumber") val articleNumber: String? = null,
    @SerializedName("imageUrl") val imageUrl: String? = null,
    @SerializedName("goodsCode") val goodsCode: String? = null,
    @SerializedName("barcode") val barcode: String? = null,
    @SerializedName("goodsName") val goodsName: String? = null,
    @SerializedName("retailPrice") val retailPrice: Double? = null,
    @SerializedName("tradePrice") val tradePrice: Double? = null,
    @SerializedName("goodsShareEquallyPrice") var goodsShareEquallyPrice:Double? = null,
    var customReturnNum: Int? = null,//自定义退货数量
    var tempReturnPrice: Double? = null
) : Parcelable {
    /**
     * Field order must match writeToParcel. createTypedArrayList takes the SKU type's companion as
     * its Parcelable.Creator. `as? Double` and `as? Int` yield null both for a written null and
     * for a value of another type.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(SalesOrderDetailGoodsSku),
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

    /**
     * Zero says the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a length of -1, which createTypedArrayList reads back as null.
        parcel.writeTypedList(purchaseOrderViewGoodsSkuVO)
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
        parcel.writeValue(retailPrice)
        parcel.writeValue(tradePrice)
        parcel.writeValue(goodsShareEquallyPrice)
        parcel.writeValue(customReturnNum)
        parcel.writeValue(tempReturnPrice)
    }

    /**
     * Android finds the creator through the static field named CREATOR, so the companion must keep
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<SalesOrderDetailGoodsList> {
        override fun createFromParcel(parcel: Parcel): SalesOrderDetailGoodsList {
            return SalesOrderDetailGoodsList(parcel)
        }

        /**
         * Slots start as null and are filled by the caller.
         */
        override fun newArray(size: Int): Array<SalesOrderDetailGoodsList?> {
            return arrayOfNulls(size)
        }
    }
}
