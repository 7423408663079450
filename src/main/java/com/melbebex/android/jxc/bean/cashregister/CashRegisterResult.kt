/*
 * Holds one order record from a cash register response, with each JSON key mapped to a nullable
 * property through its SerializedName annotation. Every property defaults to null, so a key
 * missing from the JSON leaves its property null rather than failing. The record can also travel
 * between Android components as a Parcelable. writeToParcel writes the 28 properties in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.melbebex.android.jxc.bean.cashregister

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Properties are positional in the Parcel constructor below, so adding, removing or reordering any
 * of them means changing writeToParcel and that constructor together.
 */
data class CashRegisterResult(
        @SerializedName("accountName")
        val accountName: String? = null,
        @SerializedName("channel")
        val channel: Int? = null,
        @SerializedName("createUserName")
        val createUserName: String? = null,
        @SerializedName("remark")
        val remark: String? = null,
        /*订单零售总金额*/
        @SerializedName("orderRetailMoney")
        val orderRetailMoney: Double? = null,
        @SerializedName("transTypeId")
        val transTypeId: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("updateUserName")
        val updateUserName: String? = null,
        @SerializedName("updateUser")
        val updateUser: String? = null,
        @SerializedName("updateTime")
        val updateTime: String? = null,
        @SerializedName("orderPreferentialType")
        val orderPreferentialType: Int? = null,
        @SerializedName("storeId")
        val storeId: String? = null,
        @SerializedName("version")
        val version: String? = null,
        /*订单交易总金额*/
        @SerializedName("orderTransactionMoney")
        val orderTransactionMoney: Double? = null,
        @SerializedName("orderDetailTransactionMoney")
        val orderDetailTransactionMoney: Double? = null,
        @SerializedName("accountId")
        val accountId: String? = null,
        @SerializedName("createTime")
        val createTime: String? = null,
        @SerializedName("orderSkuQty")
        val orderSkuQty: Int? = null,
        /*订单SPU数量*/
        @SerializedName("orderSpuQty")
        val orderSpuQty: Int? = null,
        /*整单折扣*/
        @SerializedName("orderDiscount")
        val orderDiscount: Double? = null,
        /*整单折扣*/
        @SerializedName("orderDiscountMoney")
        val orderDiscountMoney: Double? = null,
        @SerializedName("tenantId")
        val tenantId: String? = null,
        @SerializedName("orderEraseMoney")
        val orderEraseMoney: Double? = null,
        @SerializedName("createUser")
        val createUser: String? = null,
        @SerializedName("orderCode")
        val orderCode: String? = null,
        @SerializedName("isDel")
        val isDel: Int? = null,
        @SerializedName("salesmen")
        val salesmen: String? = null,
        @SerializedName("status")
        val status: Int? = null
) : Parcelable {
    // Passes values to the primary constructor by position, so each read must match the type and
    // order of the write in writeToParcel. One read out of step would shift every later value into
    // the wrong property, or make a cast yield null. Nullable numbers use readValue with a safe
    // cast. For example, if channel was written as null, readValue returns null and as? Int keeps
    // it null; if channel was written as 3, it is read back as the boxed 3.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    // Strings go through writeString, which can carry null. Nullable Int and Double values go
    // through writeValue, which writes a type tag before the value, so null survives the round
    // trip instead of turning into 0. The order here is the contract the Parcel constructor reads
    // against.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeValue(channel)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeValue(orderRetailMoney)
        parcel.writeString(transTypeId)
        parcel.writeString(id)
        parcel.writeString(updateUserName)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(orderPreferentialType)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeValue(orderDetailTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeValue(orderDiscount)
        parcel.writeValue(orderDiscountMoney)
        parcel.writeString(tenantId)
        parcel.writeValue(orderEraseMoney)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeValue(isDel)
        parcel.writeString(salesmen)
        parcel.writeValue(status)
    }

    // Returns 0 because no property holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the creator of a Parcelable through a static field named CREATOR, which this
    // named companion object supplies.
    companion object CREATOR : Parcelable.Creator<CashRegisterResult> {
        override fun createFromParcel(parcel: Parcel): CashRegisterResult {
            return CashRegisterResult(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, which Parcel then fills.
         */
        override fun newArray(size: Int): Array<CashRegisterResult?> {
            return arrayOfNulls(size)
        }
    }

}
