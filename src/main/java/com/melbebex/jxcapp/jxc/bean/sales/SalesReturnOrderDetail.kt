/*
 * Models a sales return order that Gson fills from JSON, using the key names in the
 * @SerializedName annotations, and that travels between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order, because a
 * parcel has no field names, only a sequence of values. CREATOR rebuilds an instance through that
 * constructor. The nested Cashier and list item types are written and read through their own
 * parcel support.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any of them can be absent. The var
 * properties can also be changed after the object is built.
 */
data class SalesReturnOrderDetail(
    @SerializedName("accountName")
    var accountName: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("channel")
    val channel: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("cashierName")
    val cashierName: String? = null,
    @SerializedName("remark")
    var remark: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("orderOriginId")
    val orderOriginId: String? = null,
    @SerializedName("orderTransactionMoney")
    var orderTransactionMoney: Double? = null,
    @SerializedName("accountId")
    val accountId: String? = null,
    @SerializedName("createTime")
    var createTime: String? = null,
    @SerializedName("orderSkuQty")
    var orderSkuQty: Int? = null,
    @SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("transTypeId")
    val transTypeId: String? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("orderCode")
    var orderCode: String? = null,
    @SerializedName("orderOriginCode")
    val orderOriginCode: String? = null,
    @SerializedName("storeName")
    val storeName: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("cashier")
    var cashier: Cashier? = null,
    @SerializedName("salesmenInfos")
    var salesmenInfos: List<SalesmenInfosItem>? = null,
    @SerializedName("purchaseOrderViewGoodsVO")
    var purchaseOrderViewGoodsVO: List<SalesReturnOrderGoods>? = null,
    @SerializedName("createUserInfo")
    var createUserInfo: Cashier? = null,
    @SerializedName("memberId")
    val memberId: String? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("phone")
    val phone: String? = null
) : Parcelable {
    // Reads values by position, in the exact order writeToParcel wrote them. Adding, removing or
    // reordering a field in only one of the two shifts every later value into the wrong property
    // or type. The readValue calls with `as? Int` or `as? Double` turn a written null back into
    // null instead of failing.
    constructor(parcel: Parcel) : this(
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
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(Cashier::class.java.classLoader),
        parcel.createTypedArrayList(SalesmenInfosItem.CREATOR),
        parcel.createTypedArrayList(SalesReturnOrderGoods.CREATOR),
        parcel.readParcelable(Cashier::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    // Boxed numbers go through writeValue rather than writeInt or writeDouble, because writeValue
    // records a type tag and can store null. For example, a null channel is written as a null
    // marker and read back as null, where writeInt could not accept null at all.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(updateUserName)
        parcel.writeValue(channel)
        parcel.writeString(updateUser)
        parcel.writeString(createUserName)
        parcel.writeString(cashierName)
        parcel.writeString(remark)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeString(orderOriginId)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeString(tenantId)
        parcel.writeString(transTypeId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeString(orderOriginCode)
        parcel.writeString(storeName)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
        // writeParcelable accepts a null cashier and records it, so readParcelable returns null on
        // the reading side.
        parcel.writeParcelable(cashier, flags)
        // A null list passed to writeTypedList is written as a null marker, so
        // createTypedArrayList gives back null rather than an empty list.
        parcel.writeTypedList(salesmenInfos)
        parcel.writeTypedList(purchaseOrderViewGoodsVO)
        parcel.writeParcelable(createUserInfo, flags)
        parcel.writeString(memberId)
        parcel.writeString(nickName)
        parcel.writeString(phone)
    }

    // Returns 0 because none of the written contents need special handling such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The companion object is named CREATOR so that the Android parcel framework can find the
    // creator it needs to unparcel this type.
    companion object CREATOR : Parcelable.Creator<SalesReturnOrderDetail> {
        override fun createFromParcel(parcel: Parcel): SalesReturnOrderDetail {
            return SalesReturnOrderDetail(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which the framework then fills
         * with unparcelled instances.
         */
        override fun newArray(size: Int): Array<SalesReturnOrderDetail?> {
            return arrayOfNulls(size)
        }
    }

}
