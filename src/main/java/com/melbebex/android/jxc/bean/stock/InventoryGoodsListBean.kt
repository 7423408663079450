/*
 * Describes one goods row of the inventory list under Gson field names, plus a mutable
 * selectedNum, and passes it between Android components as a Parcelable. writeToParcel writes the
 * fourteen fields in a fixed order that the Parcel constructor reads back. Adding or moving a
 * field needs the same change in both places.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * selectedNum is the only var and has no SerializedName, so Gson maps it by its property name.
 */
data class InventoryGoodsListBean(@SerializedName("goodsId") val goodsId: String? = null, //商品id
                                  @SerializedName("articleNumber") val articleNumber: String? = null, //商品款号
                                  @SerializedName("imageUrl") val imageUrl: String? = null,
                                  @SerializedName("costPrice") val costPrice: Double? = null,
                                  @SerializedName("goodsCatCode") val goodsCatCode: String? = null,
                                  @SerializedName("categoryCode") val categoryCode: String? = null,
                                  @SerializedName("goodsCode") val goodsCode: String? = null, //商品编码
                                  @SerializedName("barcode") val barcode: String? = null, //商品条码
                                  @SerializedName("goodsName") val goodsName: String? = null, //商品名称
                                  @SerializedName("isShelf") val isShelf: Int? = null,
                                  @SerializedName("stockQty") val stockQty: Int? = null, //系统库存
                                  @SerializedName("inventoryTime") val inventoryTime: String? = null, //系统库存更新时间
                                  var selectedNum: Int? = null,
                                  @SerializedName("sysPrintCode") val sysPrintCode: String? = null) : Parcelable {

    /**
     * Mirrors writeToParcel slot by slot. The as? casts turn a value of an unexpected type into
     * null instead of throwing.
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
            parcel.readString()) {
    }

    /**
     * Nullable numbers go through writeValue, which tags each entry with its type so null and 0
     * stay different. Strings use writeString, which also accepts null.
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
        // selectedNum is parcelled too, so a chosen count survives the round trip.
        parcel.writeValue(selectedNum)
        parcel.writeString(sysPrintCode)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on the class, which
     * the framework needs to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<InventoryGoodsListBean> {
        override fun createFromParcel(parcel: Parcel): InventoryGoodsListBean {
            return InventoryGoodsListBean(parcel)
        }

        /**
         * Only allocates; every slot starts as null.
         */
        override fun newArray(size: Int): Array<InventoryGoodsListBean?> {
            return arrayOfNulls(size)
        }
    }
}
