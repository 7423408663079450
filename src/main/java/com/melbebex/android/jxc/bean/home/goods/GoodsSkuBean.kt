/*
 * Holds one SKU's print code, property string, article number, stock, barcode and SKU code, and
 * lets Android pass it in a Parcel. writeToParcel writes the six fields in order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.melbebex.android.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 商品sku属性值 BEAN
 */
data class GoodsSkuBean(
        @SerializedName("sysSkuPrintCode")
        val sysSkuPrintCode: String? = null,
        @SerializedName("propstring")
        val propstring: String? = null,
        @SerializedName("articlenumber")
        val articlenumber: String? = null,
        @SerializedName("stock")
        val stock: Int? = null,
        @SerializedName("barcode")
        val barcode: String? = null,
        @SerializedName("goodsSkuCode")
        val goodsSkuCode: String? = null
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side puts
     * values into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sysSkuPrintCode)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        // writeValue keeps a null stock, which the constructor reads back with as? Int.
        parcel.writeValue(stock)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GoodsSkuBean> {
        override fun createFromParcel(parcel: Parcel): GoodsSkuBean {
            return GoodsSkuBean(parcel)
        }

        override fun newArray(size: Int): Array<GoodsSkuBean?> {
            return arrayOfNulls(size)
        }
    }
}
