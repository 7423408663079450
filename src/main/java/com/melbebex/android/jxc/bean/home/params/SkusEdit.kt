/*
 * Carries the same list, property names, article number and barcode as Skus, but has goodsSkuCode
 * in place of stock. It is Gson-mapped and Parcelable.
 */
package com.melbebex.android.jxc.bean.home.params

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SkusEdit(
        @SerializedName("propids")
                var propids: List<PropidsItem>? = null,//属性id集合
        @SerializedName("propstring")
                var propstring: String? = null,//属性名称集合
        @SerializedName("articlenumber")
                var articlenumber: String? = null,//货号
        @SerializedName("barcode")
                var barcode: String? = null,//条形码
        @SerializedName("goodsSkuCode")
                var goodsSkuCode: String? = null//sku的编码


) : Parcelable {
    /**
     * Reads the PropidsItem list first and then four strings, mirroring writeToParcel. Any of the
     * strings, goodsSkuCode included, may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(PropidsItem),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    /**
     * writeTypedList accepts a null propids list, and createTypedArrayList reads it back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(propids)
        parcel.writeString(propstring)
        parcel.writeString(articlenumber)
        parcel.writeString(barcode)
        parcel.writeString(goodsSkuCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SkusEdit> {
        override fun createFromParcel(parcel: Parcel): SkusEdit {
            return SkusEdit(parcel)
        }

        override fun newArray(size: Int): Array<SkusEdit?> {
            return arrayOfNulls(size)
        }
    }
}
