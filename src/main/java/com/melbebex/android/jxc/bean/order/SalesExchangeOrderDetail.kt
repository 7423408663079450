/*
 * Holds one sales exchange order decoded from JSON by Gson, where each SerializedName gives the
 * JSON key, and lets the order travel between Android components as a Parcelable. Every property
 * is nullable with a null default, so a missing key leaves that property null. writeToParcel and
 * the Parcel constructor must handle the nineteen properties in the same order, and nested objects
 * and lists are written and read through their own Parcelable code.
 */
package com.melbebex.android.jxc.bean.order

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SalesExchangeOrderDetail(
    @SerializedName("reason")
    val reason: String? = null,
    @SerializedName("creator")
    val creator: Creator? = null,
    @SerializedName("refundTotalMoney")
    val refundTotalMoney: String? = null,
    @SerializedName("orderNum")
    val orderNum: String? = null,
    @SerializedName("refundTotalCount")
    val refundTotalCount: Int? = null,
    @SerializedName("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem?>? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("saleRefundItemList")
    val saleRefundItemList: List<SaleRefundItemListItem>? = null,
    @SerializedName("storeId")
    val storeId: Long? = null,
    @SerializedName("extraMoneyType")
    val extraMoneyType: Int? = null,
    @SerializedName("buyerInfo")
    val buyerInfo: BuyerInfo? = null,
    @SerializedName("differenceAmount")
    val differenceAmount: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("saleTotalMoney")
    val saleTotalMoney: String? = null,
    @SerializedName("storeName")
    val storeName: String? = null,
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("saleItem")
    val saleItem: SaleItem? = null,
    @SerializedName("saleTotalCount")
    val saleTotalCount: Int? = null,
    @SerializedName("status")
    val status: Int? = null
) : Parcelable {
    /**
     * Rebuilds an order by reading values in exactly the order writeToParcel writes them. Adding
     * or moving one read shifts every later value, so a string could be read where a number was
     * written. Boxed Int and Long values come back through readValue, and a stored null reads back
     * as null through as?.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(Creator::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.createTypedArrayList(SalesmanInfoItem),
        parcel.readString(),
        parcel.createTypedArrayList(SaleRefundItemListItem),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(BuyerInfo::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable(SaleItem::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    /**
     * writeValue is used for the Int and Long properties because it can carry null, which writeInt
     * or writeLong cannot. writeTypedList marks a null list so that it reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
        parcel.writeParcelable(creator, flags)
        parcel.writeString(refundTotalMoney)
        parcel.writeString(orderNum)
        parcel.writeValue(refundTotalCount)
        parcel.writeTypedList(salesmanInfo)
        parcel.writeString(remark)
        parcel.writeTypedList(saleRefundItemList)
        parcel.writeValue(storeId)
        parcel.writeValue(extraMoneyType)
        parcel.writeParcelable(buyerInfo, flags)
        parcel.writeString(differenceAmount)
        parcel.writeString(createTime)
        parcel.writeString(saleTotalMoney)
        parcel.writeString(storeName)
        parcel.writeValue(id)
        parcel.writeParcelable(saleItem, flags)
        parcel.writeValue(saleTotalCount)
        parcel.writeValue(status)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcel reading finds this object by the name CREATOR, so renaming it stops orders
     * from being read back.
     */
    companion object CREATOR : Parcelable.Creator<SalesExchangeOrderDetail> {
        override fun createFromParcel(parcel: Parcel): SalesExchangeOrderDetail {
            return SalesExchangeOrderDetail(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<SalesExchangeOrderDetail?> {
            return arrayOfNulls(size)
        }
    }
}
