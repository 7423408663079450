/*
 * Holds one SKU row parsed from JSON and passes it between Android components as a Parcelable.
 * writeToParcel writes the six fields in declared order, and the Parcel constructor reads them
 * back in that same order, so the two must change together.
 */
package com.melbebex.jxcapp.jxc.bean.home.goods

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GoodsSkuBean(
    //商品ID
    @SerializedName("sysSkuPrintCode")
    val sysSkuPrintCode: String? = null,
    // 组合值
    @SerializedName("propstring")
    val propstring: String? = null,
    // 商品编码
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    // 预设库存
    @SerializedName("stock")
    val stock: Int? = null,
    // 网店条码
    @SerializedName("barcode")
    val barcode: String? = null,
    // skuId
    @SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel wrote them; readValue brings back a null stock
     * as null rather than 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sysSkuPrintCode)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        // writeValue keeps a null stock intact, which writeInt could not.
        parcel.writeValue(stock)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<GoodsSkuBean> {
        override fun createFromParcel(parcel: Parcel): GoodsSkuBean {
            return GoodsSkuBean(parcel)
        }

        override fun newArray(size: Int): Array<GoodsSkuBean?> {
            return arrayOfNulls(size)
        }
    }
}
