/*
 * Carries monetary figures such as realPay, eraseMoney, discount and discountMoney, plus a count,
 * channel, remark, buyer, and lists of product, salesman and payment entries. Gson maps the fields
 * through their serialized names. As a Parcelable, writeToParcel flattens all fourteen fields in
 * one fixed sequence, and the parcel constructor replays that sequence to rebuild the object.
 */
package com.melbebex.android.jxc.bean.cash

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CashModel(

    @SerializedName("realPay")
    var realPay: Double? = null,

    @SerializedName("eraseMoney")
    var eraseMoney: Double? = null,

    @SerializedName("num")
    var num: Int? = null,

    @SerializedName("channel")
    var channel: String? = null,

    @SerializedName("productModelRequest")
    val productModelRequest: List<ProductModelRequestItem?>? = null,

    @SerializedName("salesmanInfo")
    val salesmanInfo: List<SalesmanInfoItem?>? = null,

    @SerializedName("discount")
    var discount: Double? = null,

    @SerializedName("remark")
    val remark: String? = null,

    @SerializedName("discountMoney")
    var discountMoney: Double? = null,

    @SerializedName("retailMoney")
    val retailMoney: Double? = null,

    @SerializedName("buyerInfo")
    val buyerInfo: BuyerInfo? = null,

    @SerializedName("preferentialType")
    var preferentialType: Int? = null,

    @SerializedName("itemRealMoney")
    var itemRealMoney: Double? = null,

    @SerializedName("payment")
    var payment: List<PaymentItem?>? = null
) : Parcelable {
	/**
	 * Reads must follow writeToParcel field for field, because a Parcel keeps no names. If
	 * discount and discountMoney were swapped here, a written discount of 0.9 would come back as
	 * discountMoney with no error.
	 */
	constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(ProductModelRequestItem),
        parcel.createTypedArrayList(SalesmanInfoItem),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(BuyerInfo::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.createTypedArrayList(PaymentItem)
    ) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// writeValue is used for the nullable numbers because it records a type tag, and that tag
		// is what lets a null survive the round trip.
		parcel.writeValue(realPay)
        parcel.writeValue(eraseMoney)
        parcel.writeValue(num)
        parcel.writeString(channel)
        parcel.writeTypedList(productModelRequest)
        parcel.writeTypedList(salesmanInfo)
        parcel.writeValue(discount)
        parcel.writeString(remark)
        parcel.writeValue(discountMoney)
        parcel.writeValue(retailMoney)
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
