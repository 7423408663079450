/*
 * Describes one product line of a request with product and SKU IDs, quantity, retail and actual
 * price, and a preferential type and rate, with the rate kept as a string. Gson maps it from the
 * annotated JSON keys and it is passed through Parcels. The nullable numbers go through
 * writeValue, while the strings use writeString.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductModelRequestItem(
    @field:SerializedName("preferentialType")
    val preferentialType: Int? = null,
    @field:SerializedName("productId")
    val productId: String? = null,
    @field:SerializedName("num")
    val num: Int? = null,
    @field:SerializedName("preferentialRate")
    val preferentialRate: String? = null,
    @field:SerializedName("retailPrice")
    val retailPrice: Double? = null,
    @field:SerializedName("skuId")
    val skuId: String? = null,
    @field:SerializedName("realPrice")
    val realPrice: Double? = null
) : Parcelable {
    /**
     * Reads the seven fields in the exact order writeToParcel writes them, with three readString
     * calls interleaved among the number reads. Adding or moving a field on only one side shifts
     * every value after it.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as? Int,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as? Int,
        source.readString(),
        source.readValue(Double::class.java.classLoader) as? Double,
        source.readString(),
        source.readValue(Double::class.java.classLoader) as? Double
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(preferentialType)
        writeString(productId)
        writeValue(num)
        writeString(preferentialRate)
        writeValue(retailPrice)
        writeString(skuId)
        writeValue(realPrice)
    }

    companion object CREATOR : Parcelable.Creator<ProductModelRequestItem> {
        override fun createFromParcel(source: Parcel): ProductModelRequestItem = ProductModelRequestItem(source)
        override fun newArray(size: Int): Array<ProductModelRequestItem?> = arrayOfNulls(size)
    }
}
