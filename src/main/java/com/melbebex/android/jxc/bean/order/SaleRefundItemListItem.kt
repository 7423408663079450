/*
 * Carries one returned order of a sales exchange, its number and its goods. Gson fills it from
 * JSON, and parcelling passes it between screens.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One returned order of a sales exchange (SalesExchangeOrderDetail.saleRefundItemList): its number
 * and the goods taken back.
 */
data class SaleRefundItemListItem(
    @SerializedName("orderNum") val orderNum: String? = null,
    @SerializedName("productModel") val productModel: List<ProductModelItem>? = null
) : Parcelable {
    /**
     * Reads orderNum and then the list, matching writeToParcel. A list written as null comes back
     * null rather than empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(ProductModelItem)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNum)
        parcel.writeTypedList(productModel)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SaleRefundItemListItem> {
        override fun createFromParcel(parcel: Parcel): SaleRefundItemListItem = SaleRefundItemListItem(parcel)

        override fun newArray(size: Int): Array<SaleRefundItemListItem?> = arrayOfNulls(size)
    }
}
