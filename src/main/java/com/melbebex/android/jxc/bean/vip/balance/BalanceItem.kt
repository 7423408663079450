/*
 * Holds one balance transaction record, filled by Gson from the JSON keys named in
 * @SerializedName, and passes it between Android components as a Parcelable. The Parcel
 * constructor must read the 26 values in exactly the order writeToParcel writes them. The var
 * fields carry no @SerializedName, so Gson matches them by their own names. Those var fields look
 * meant to be set after parsing.
 */
package com.melbebex.android.jxc.bean.vip.balance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * All properties, the mutable vars included, sit in the primary constructor, so the generated
 * equals, hashCode and copy take them all into account.
 */
data class BalanceItem(

    @SerializedName("directType")
    val directType:String? = null,
    @SerializedName("transType")
    val transType:String? = null,
    @SerializedName("createTime")
    val createTime:String? = null,
    @SerializedName("fee")
    val fee:String? = null,

    @SerializedName("remark")
    val remark:String? = null,
    @SerializedName("id")
    val id:String? = null,
    @SerializedName("payTypeName")
    val payTypeName:String? = null,
    @SerializedName("status")
    val status:Int? = null,
    @SerializedName("orderId")
    val orderId:String? = null,
    @SerializedName("createUserName")
    val createUserName:String? = null,
    @SerializedName("payTypeId")
    val payTypeId:String? = null,
    @SerializedName("transTypeId")
    val transTypeId:String? = null,
    @SerializedName("createUser")
    val createUser:String? = null,
    @SerializedName("orderCode")
    val orderCode:String? = null,
    @SerializedName("transTypeName")
    val transTypeName:String? = null,
    @SerializedName("flowId")
    val flowId:String? = null,
    var dateString:String? = null,
    var monthDate: String? = null,
    var rechargeAmount:String? = null,
    var consumptionAmount:String? = null,
    var withdrawAmount:String? = null,

    var lastDateString:String? = null,
    var lastMonthDate: String? = null,
    var lastRechargeAmount:String? = null,
    var lastConsumptionAmount:String? = null,
    var lastWithdrawAmount:String? = null
): Parcelable {
    /**
     * Reads in the same sequence writeToParcel writes: seven strings, then status, then eighteen
     * strings. Adding, removing or reordering a field on only one side shifts every later value
     * into the wrong property.
     */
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

    /**
     * The flags argument is not used, so every write is the same whatever the flags say.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(directType)
        parcel.writeString(transType)
        parcel.writeString(createTime)
        parcel.writeString(fee)
        parcel.writeString(remark)
        parcel.writeString(id)
        parcel.writeString(payTypeName)
        // status is an Int?, so writeValue is used in place of writeInt to keep null through the
        // round trip. The constructor pairs it with readValue, and the as? cast yields null for
        // anything that is not an Int.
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

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator through the CREATOR name when it rebuilds a BalanceItem from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<BalanceItem> {
        override fun createFromParcel(parcel: Parcel): BalanceItem {
            return BalanceItem(parcel)
        }

        /**
         * The framework fills the returned array itself, so every slot starts as null.
         */
        override fun newArray(size: Int): Array<BalanceItem?> {
            return arrayOfNulls(size)
        }
    }
}
