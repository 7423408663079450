/*
 * Describes one purchased SKU: its image URL, purchase time, goods code, goods name and SKU code.
 * These are nullable strings that Gson fills from the SerializedName keys. It is Parcelable for
 * passing between Android components, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.melbebex.jxcapp.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 采购sku信息
 */
data class PurchaseSkuItem(@SerializedName("goodsImageUrl") var goodsImageUrl: String? = null,  // sku图片
                           @SerializedName("orderTime") var orderTime: String? = null,  // 采购时间
                           @SerializedName("goodsCode") var goodsCode: String? = null,  // 货品编码
                           @SerializedName("goodsName") var goodsName: String? = null,  // 货品名称
                           @SerializedName("skuCode") var skuCode: String? = null  // skuCode
) : Parcelable {
    /**
     * The field order here must match writeToParcel exactly, because a swapped pair would go
     * unnoticed when all five fields are Strings.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(goodsImageUrl)
        writeString(orderTime)
        writeString(goodsCode)
        writeString(goodsName)
        writeString(skuCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseSkuItem> = object : Parcelable.Creator<PurchaseSkuItem> {
            override fun createFromParcel(source: Parcel): PurchaseSkuItem = PurchaseSkuItem(source)
            override fun newArray(size: Int): Array<PurchaseSkuItem?> = arrayOfNulls(size)
        }
    }
}
