/*
 * Pairs a purchase return order with its print layout settings (paper size, line spacing, font and
 * the list of items to print), so that Gson can fill it from JSON and it can be passed as a
 * Parcelable. The Parcel constructor reads the five fields in the order that writeToParcel writes
 * them.
 */
package com.melbebex.android.jxc.bean.print

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail

import com.google.gson.annotations.SerializedName

data class PurchaseOrderReturnTemp(
	@field:SerializedName("salesOrderInfo") var salesOrderInfo: PurchaseReturnOrderDetail? = null,

	@field:SerializedName("printSize") val printSize: String? = null,

	@field:SerializedName("lineSpacing") var lineSpacing: Int? = null,

	@field:SerializedName("printArr") val printArr: MutableList<SalesOrderTempItem?>? = null,

	@field:SerializedName("font") var font: Int? = null
) : Parcelable {
	/**
	 * The nested order and each list item are rebuilt by their own Parcelable code, so both of
	 * those classes must stay Parcelable.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readParcelable(PurchaseReturnOrderDetail::class.java.classLoader),
		parcel.readString(),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		parcel.createTypedArrayList(SalesOrderTempItem.CREATOR),
		parcel.readValue(Int::class.java.classLoader) as? Int
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(salesOrderInfo, flags)
		parcel.writeString(printSize)
		parcel.writeValue(lineSpacing)
		// A null list is written as a length of -1, which createTypedArrayList turns back into
		// null.
		parcel.writeTypedList(printArr)
		parcel.writeValue(font)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PurchaseOrderReturnTemp> {
		override fun createFromParcel(parcel: Parcel): PurchaseOrderReturnTemp {
			return PurchaseOrderReturnTemp(parcel)
		}

		override fun newArray(size: Int): Array<PurchaseOrderReturnTemp?> {
			return arrayOfNulls(size)
		}
	}
}
