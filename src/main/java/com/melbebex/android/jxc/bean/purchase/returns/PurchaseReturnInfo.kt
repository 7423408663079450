package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

data class PurchaseReturnInfo(
    @c_2("supplierName")
    val supplierName: String? = null,
    @c_2("supplierCode")
    val supplierId: String? = null,
    @c_2("accountName")
    val accountName: String? = null,
    @c_2("updateUserName")
    val updateUserName: String? = null,
    @c_2("channel")
    val channel: Int? = null,
    @c_2("updateUser")
    val updateUser: String? = null,
    @c_2("createUserName")
    val createUserName: String? = null,
    @c_2("remark")
    val remark: String? = null,
    @c_2("updateTime")
    val updateTime: String? = null,
    @c_2("storeId")
    val storeId: String? = null,
    @c_2("version")
    val version: String? = null,
    @c_2("orderOriginId")
    val orderOriginId: String? = null,
    @c_2("orderOriginCode")
    val orderOriginCode: String? = null,
    @c_2("orderTransactionMoney")
    val orderTransactionMoney: Double? = null,
    @c_2("accountId")
    val accountId: String? = null,
    @c_2("createTime")
    val createTime: String? = null,
    @c_2("orderSkuQty")
    val orderSkuQty: Int? = null,
    @c_2("orderSpuQty")
    val orderSpuQty: Int? = null,
    @c_2("tenantId")
    val tenantId: String? = null,
    @c_2("transTypeId")
    val transTypeId: String? = null,
    @c_2("createUser")
    val createUser: String? = null,
    @c_2("orderCode")
    val orderCode: String? = null,
    @c_2("id")
    val id: String? = null,
    @c_2("isDel")
    val isDel: Int? = null,
    @c_2("status")
    val status: Int? = null,
) : Parcelable {
    // Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
    // a field on one side only shifts every later value into the wrong slot.
    constructor(parcel: Parcel) : this(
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
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    // The nullable Int and Double fields use writeValue rather than writeInt/writeDouble because
    // writeValue records a type tag, so null survives the round trip instead of becoming 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(supplierName)
        parcel.writeString(supplierId)
        parcel.writeString(accountName)
        parcel.writeString(updateUserName)
        parcel.writeValue(channel)
        parcel.writeString(updateUser)
        parcel.writeString(createUserName)
        parcel.writeString(remark)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(version)
        parcel.writeString(orderOriginId)
        parcel.writeString(orderOriginCode)
        parcel.writeValue(orderTransactionMoney)
        parcel.writeString(accountId)
        parcel.writeString(createTime)
        parcel.writeValue(orderSkuQty)
        parcel.writeValue(orderSpuQty)
        parcel.writeString(tenantId)
        parcel.writeString(transTypeId)
        parcel.writeString(createUser)
        parcel.writeString(orderCode)
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeValue(status)
    }

    // No field holds a file descriptor, so no content flags are reported.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
    // unmarshalling looks up on the class.
    companion object CREATOR : Parcelable.Creator<PurchaseReturnInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnInfo {
            return PurchaseReturnInfo(parcel)
        }

        /**
         * Slots stay null until the caller fills them; size 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<PurchaseReturnInfo?> {
            return arrayOfNulls(size)
        }
    }


}
