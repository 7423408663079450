/*
 * Holds one goods record that Gson fills from the keys in the field-level SerializedName
 * annotations, and carries it between Android components as a Parcelable. Its SKU rows are
 * PurGoodsDetailItem objects, parcelled as a typed list through that class's CREATOR. The
 * secondary constructor reads thirteen values in exactly the order writeToParcel writes them, so
 * adding or moving a property means changing both in step. costPrice, customTotalPurNum and
 * tempCostPrice are mutable, and tempCostPrice is not written to the parcel, so it always comes
 * back null.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.select

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PurGoodsDetail(
    @field:SerializedName("goodscatCode") val goodscatCode: String? = null,
    @field:SerializedName("goodsSkus") val goodsSkus: String? = null,
    @field:SerializedName("goodsSkuPurstorageDetailVO") val goodsSkuPurstorageDetailVO: List<PurGoodsDetailItem>? = null,
    @field:SerializedName("imageurl") val imageurl: String? = null,
    @field:SerializedName("costPrice") var costPrice: Double? = null,
    @field:SerializedName("articlenumber") val articlenumber: String? = null,
    @field:SerializedName("changeSkuCount") val changeSkuCount: Int? = null,
    @field:SerializedName("categoryCode") val categoryCode: String? = null,
    @field:SerializedName("goodsCode") val goodsCode: String? = null,
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("barcode") val barcode: String? = null,
    @field:SerializedName("goodsName") val goodsName: String? = null,
    var customTotalPurNum: Int = 0,
    //temp param, not written to the parcel
    var tempCostPrice: Double? = null
) : Parcelable {

    /**
     * Reads in write order. Nullable Double and Int go through readValue with a cast, so a written
     * null stays null. customTotalPurNum is a plain Int read with readInt, and tempCostPrice takes
     * its default null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PurGoodsDetailItem.CREATOR),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goodscatCode)
        parcel.writeString(goodsSkus)
        // A null list is written as a marker, and createTypedArrayList returns null for it, so a
        // missing SKU list stays null after the round trip.
        parcel.writeTypedList(goodsSkuPurstorageDetailVO)
        parcel.writeString(imageurl)
        parcel.writeValue(costPrice)
        parcel.writeString(articlenumber)
        parcel.writeValue(changeSkuCount)
        parcel.writeString(categoryCode)
        parcel.writeString(goodsCode)
        parcel.writeString(id)
        parcel.writeString(barcode)
        parcel.writeString(goodsName)
        parcel.writeInt(customTotalPurNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurGoodsDetail> {
        override fun createFromParcel(parcel: Parcel): PurGoodsDetail {
            return PurGoodsDetail(parcel)
        }

        override fun newArray(size: Int): Array<PurGoodsDetail?> {
            return arrayOfNulls(size)
        }
    }
}
