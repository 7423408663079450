/*
 * Holds one balance transaction record that Gson fills from JSON, plus extra mutable fields for
 * dates and recharge, consumption and withdrawal amounts for the current and previous period. It
 * implements Parcelable so it can be passed between Android components, for example in an Intent
 * or Bundle. The Parcel constructor and writeToParcel must handle the same 26 values in the same
 * order.
 */
package com.melbebex.jxcapp.jxc.bean.vip.balance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BalanceItem(
    @SerializedName("directType")
    val directType: String? = null,
    @SerializedName("transType")
    val transType: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("fee")
    val fee: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("payTypeName")
    val payTypeName: String? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("orderId")
    val orderId: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("payTypeId")
    val payTypeId: String? = null,
    @SerializedName("transTypeId")
    val transTypeId: String? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("orderCode")
    val orderCode: String? = null,
    @SerializedName("transTypeName")
    val transTypeName: String? = null,
    @SerializedName("flowId")
    val flowId: String? = null,
    var dateString: String? = null,
    var monthDate: String? = null,
    var rechargeAmount: String? = null,
    var consumptionAmount: String? = null,
    var withdrawAmount: String? = null,
    var lastDateString: String? = null,
    var lastMonthDate: String? = null,
    var lastRechargeAmount: String? = null,
    var lastConsumptionAmount: String? = null,
    var lastWithdrawAmount: String? = null
): Parcelable {
    // Reads values by position only, with no keys: seven strings, status, then eighteen strings.
    // Adding, removing or reordering a property needs the same change here and in writeToParcel,
    // or later values shift into the wrong fields.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    // The write order here is the contract the Parcel constructor reads back, so both lists must
    // stay in step.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(directType)
        parcel.writeString(transType)
        parcel.writeString(createTime)
        parcel.writeString(fee)
        parcel.writeString(remark)
        parcel.writeString(id)
        parcel.writeString(payTypeName)
        // status is an Int? written with writeValue, which tags the type so a null can be written
        // too; the constructor reads it with readValue and casts with as? Int, so null comes back
        // as null where writeInt could not carry it.
        parcel.writeValue(status)
        parcel.writeString(orderId)
        parcel.writeString(createUserName)
        parcel.writeString(payTypeId)
        parcel.writeString(transTypeId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeString(transTypeName)
        parcel.writeString(flowId)
        parcel.writeString(dateString)
        parcel.writeString(monthDate)
        parcel.writeString(rechargeAmount)
        parcel.writeString(consumptionAmount)
        parcel.writeString(withdrawAmount)
        parcel.writeString(lastDateString)
        parcel.writeString(lastMonthDate)
        parcel.writeString(lastRechargeAmount)
        parcel.writeString(lastConsumptionAmount)
        parcel.writeString(lastWithdrawAmount)
    }

    // Returns 0 because none of the fields are file descriptors or other special objects.
    override fun describeContents(): Int {
        return 0
    }

    // Android locates this companion by the name CREATOR when it rebuilds BalanceItem objects from
    // a Parcel.
    companion object CREATOR : Parcelable.Creator<BalanceItem> {
        override fun createFromParcel(parcel: Parcel): BalanceItem {
            return BalanceItem(parcel)
        }

        /**
         * Returns a null-filled array of the requested length, which the framework then fills.
         */
        override fun newArray(size: Int): Array<BalanceItem?> {
            return arrayOfNulls(size)
        }
    }

    
}
