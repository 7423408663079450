/*
 * Carries a sale's goods and money, read from JSON by Gson and passed between screens by
 * parcelling. Money amounts stay strings as the server sends them. Only num and discount are
 * numbers, and the creater and the goods lines are nested Parcelables.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The original sale of a sales exchange (SalesExchangeOrderDetail.saleItem): its goods and money,
 * with the field names and types of the other sale-order beans.
 */
data class SaleItem(
    @SerializedName("orderNum") val orderNum: String? = null,
    @SerializedName("num") val num: Int? = null,
    @SerializedName("retailMoney") val retailMoney: String? = null,
    @SerializedName("productPreferentialMoney") val productPreferentialMoney: String? = null,
    @SerializedName("preferentialMoney") val preferentialMoney: String? = null,
    @SerializedName("discount") val discount: Double? = null,
    @SerializedName("discountMoney") val discountMoney: String? = null,
    @SerializedName("eraseMoney") val eraseMoney: String? = null,
    @SerializedName("realPay") val realPay: String? = null,
    @SerializedName("remark") val remark: String? = null,
    @SerializedName("creater") val creater: Creater? = null,
    @SerializedName("productModel") val productModel: List<ProductModelItem>? = null
) : Parcelable {
    /**
     * Twelve reads that follow writeToParcel one for one. The nullable num and discount go through
     * readValue, creater through readParcelable (this package's Creater, with staffNum) and the
     * goods through ProductModelItem's CREATOR. Reordering, adding or dropping a field on only one
     * side shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Creater::class.java.classLoader),
        parcel.createTypedArrayList(ProductModelItem)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNum)
        // writeValue tags the entry, so a null num or discount reads back as null and not as 0.
        parcel.writeValue(num)
        parcel.writeString(retailMoney)
        parcel.writeString(productPreferentialMoney)
        parcel.writeString(preferentialMoney)
        parcel.writeValue(discount)
        parcel.writeString(discountMoney)
        parcel.writeString(eraseMoney)
        parcel.writeString(realPay)
        parcel.writeString(remark)
        // writeParcelable writes the class name before the data. A null creater writes no class
        // name and reads back as null in the constructor.
        parcel.writeParcelable(creater, flags)
        parcel.writeTypedList(productModel)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SaleItem> {
        override fun createFromParcel(parcel: Parcel): SaleItem = SaleItem(parcel)

        override fun newArray(size: Int): Array<SaleItem?> = arrayOfNulls(size)
    }
}
