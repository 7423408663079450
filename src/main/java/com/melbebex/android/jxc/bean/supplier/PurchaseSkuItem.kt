/*
 * Describes one purchased SKU row, with goods image, name and codes plus its order time, read from
 * JSON through Gson's names and passed as a Parcelable. All five fields are nullable Strings, and
 * the parcel layout follows their declaration order.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurchaseSkuItem(
        @SerializedName("goodsImageUrl") var goodsImageUrl: String? = null,
        @SerializedName("orderTime") var orderTime: String? = null,
        @SerializedName("goodsCode") var goodsCode: String? = null,
        @SerializedName("goodsName") var goodsName: String? = null,
        @SerializedName("skuCode") var skuCode: String? = null
) : Parcelable {
    /**
     * The read order must match writeToParcel; writeString keeps nulls, so an absent field is
     * still null after a round trip.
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
