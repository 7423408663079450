/*
 * Holds one already-chosen goods line for a sales return registration. Gson fills it from the JSON
 * keys, and as a Parcelable it can be passed between Android components. The secondary constructor
 * and writeToParcel must keep the same field order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 售后退货单登记 已选择商品信息
 */
data class SalesReturnSelectGoodsDetail(
        @SerializedName("salesreturnSkuPrice") var salesreturnSkuPrice: Double? = null,
        @SerializedName("imageurl") val imageurl: String? = null,
        @SerializedName("costPrice") val costPrice: Double? = null,
        @SerializedName("articlenumber") val articlenumber: String? = null,
        @SerializedName("goodsCode") val goodsCode: String? = null,
        @SerializedName("id") val id: String? = null,
        @SerializedName("barcode") val barcode: String? = null,
        @SerializedName("goodsName") val goodsName: String? = null,
        @SerializedName("retailPrice") var retailPrice: Double? = null,
        @SerializedName("salesreturnDetailGoodsSkuVO") val salesreturnDetailGoodsSkuVO: List<SalesReturnDetailGoodsSku>? = null
        , var tempReturnPrice: Double? = null
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them. The nullable Doubles go
     * through readValue, so a written null comes back as null. tempReturnPrice is not read, so it
     * takes its default of null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.createTypedArrayList(SalesReturnDetailGoodsSku))

    /**
     * Writes ten values and leaves out tempReturnPrice, so that field does not survive a parcel
     * round trip. Any field added here must be read at the same position in the constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(salesreturnSkuPrice)
        parcel.writeString(imageurl)
        parcel.writeValue(costPrice)
        parcel.writeString(articlenumber)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeValue(retailPrice)
        // Written last to match the final read in the constructor. A null list is read back as
        // null.
        parcel.writeTypedList(salesreturnDetailGoodsSkuVO)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesReturnSelectGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): SalesReturnSelectGoodsDetail {
            return SalesReturnSelectGoodsDetail(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<SalesReturnSelectGoodsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
