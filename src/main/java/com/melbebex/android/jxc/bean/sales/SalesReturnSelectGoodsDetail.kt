/*
 * Holds a returned-goods detail record that Gson fills and that Android can pass between
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order. tempReturnPrice is left out, so it comes back null after a round trip.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SalesReturnSelectGoodsDetail(
    @SerializedName("salesreturnSkuPrice")
    var salesreturnSkuPrice: Double? = null,
    @SerializedName("imageurl")
    val imageurl: String? = null,
    @SerializedName("costPrice")
    val costPrice: Double? = null,
    @SerializedName("articlenumber")
    val articlenumber: String? = null,
    @SerializedName("goodsCode")
    val goodsCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("goodsName")
    val goodsName: String? = null,
    @SerializedName("retailPrice")
    var retailPrice: Double? = null,
    @SerializedName("salesreturnDetailGoodsSkuVO")
    val salesreturnDetailGoodsSkuVO: List<SalesReturnDetailGoodsSku>? = null,

    // not written to the parcel
    var tempReturnPrice: Double? = null

) : Parcelable {

    /**
     * Reads fields in the exact order writeToParcel writes them. It leaves out tempReturnPrice,
     * which falls back to its null default. readValue restores a null Double written by writeValue
     * as null.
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
        parcel.createTypedArrayList(SalesReturnDetailGoodsSku.CREATOR)
    )

    /**
     * Any new parcelled field must be written here at the same position it is read in the Parcel
     * constructor, or every later field is read out of place.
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
        // A null list is written as a length of -1, which createTypedArrayList reads back as null
        // rather than an empty list.
        parcel.writeTypedList(salesreturnDetailGoodsSkuVO)
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android requires to
     * rebuild Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<SalesReturnSelectGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): SalesReturnSelectGoodsDetail {
            return SalesReturnSelectGoodsDetail(parcel)
        }

        override fun newArray(size: Int): Array<SalesReturnSelectGoodsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
