/*
 * Holds one checkout's totals, discounts, items, salespeople, buyer and payments, and can be
 * written to and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must
 * walk all fourteen fields in the same order, and the nested lists depend on each item type's own
 * CREATOR.
 */
package com.melbebex.jxcapp.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import e.g.b.q.c_2

data class CashModel(
    @c_2("realPay")
    var realPay: Double? = null,
    @c_2("eraseMoney")
    var eraseMoney: Double? = null,
    @c_2("num")
    var num: Int? = null,
    @c_2("channel")
    var channel: String? = null,
    @c_2("productModelRequest")
    val productModelRequest: List<ProductModelRequestItem>? = null,
    @c_2("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem>? = null,
    @c_2("discount")
    var discount: Double? = null,
    @c_2("remark")
    val remark: String? = null,
    @c_2("discountMoney")
    var discountMoney: Double? = null,
    @c_2("retailMoney")
    val retailMoney: Double? = null,
    @c_2("buyerInfo")
    val buyerInfo: BuyerInfo? = null,
    @c_2("preferentialType")
    var preferentialType: Int? = null,
    @c_2("itemRealMoney")
    var itemRealMoney: Double? = null,
    @c_2("payment")
    var payment: List<PaymentItem>? = null
) : Parcelable {
    /**
     * Nullable numbers come back through readValue and a safe cast, so a written null returns as
     * null rather than 0, and a value of another type also becomes null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(ProductModelRequestItem.CREATOR),
        parcel.createTypedArrayList(SalesmanInfoItem.CREATOR),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(BuyerInfo::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.createTypedArrayList(PaymentItem.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue puts a type tag before each boxed number, which lets null survive the round
        // trip where writeDouble or writeInt could not carry it.
        parcel.writeValue(realPay)
        parcel.writeValue(eraseMoney)
        parcel.writeValue(num)
        parcel.writeString(channel)
        // A null list is recorded as absent and createTypedArrayList returns null for it, while a
        // non-null list comes back as a new ArrayList.
        parcel.writeTypedList(productModelRequest)
        parcel.writeTypedList(salesmanInfo)
        parcel.writeValue(discount)
        parcel.writeString(remark)
        parcel.writeValue(discountMoney)
        parcel.writeValue(retailMoney)
        // The buyer is written with its class name, so the reading side passes BuyerInfo's class
        // loader to resolve it.
        parcel.writeParcelable(buyerInfo, flags)
        parcel.writeValue(preferentialType)
        parcel.writeValue(itemRealMoney)
        parcel.writeTypedList(payment)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CashModel> {
        override fun createFromParcel(parcel: Parcel): CashModel {
            return CashModel(parcel)
        }

        override fun newArray(size: Int): Array<CashModel?> {
            return arrayOfNulls(size)
        }
    }
}
