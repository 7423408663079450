package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable with a null default, and each JsonName matches its property name.
 */
data class SalesReturnResult(
    @JsonName("accountName")
    val accountName: String? = null,
    @JsonName("updateUserName")
    val updateUserName: String? = null,
    @JsonName("channel")
    val channel: Int? = null,
    @JsonName("updateUser")
    val updateUser: String? = null,
    @JsonName("createUserName")
    val createUserName: String? = null,
    @JsonName("remark")
    val remark: String? = null,
    @JsonName("updateTime")
    val updateTime: String? = null,
    @JsonName("storeId")
    val storeId: String? = null,
    @JsonName("version")
    val version: String? = null,
    @JsonName("orderOriginId")
    val orderOriginId: String? = null,
    @JsonName("orderTransactionMoney")
    val orderTransactionMoney: Double? = null,
    @JsonName("accountId")
    val accountId: String? = null,
    @JsonName("createTime")
    val createTime: String? = null,
    @JsonName("orderSkuQty")
    val orderSkuQty: Int? = null,
    @JsonName("orderSpuQty")
    val orderSpuQty: Int? = null,
    @JsonName("tenantId")
    val tenantId: String? = null,
    @JsonName("transTypeId")
    val transTypeId: String? = null,
    @JsonName("createUser")
    val createUser: String? = null,
    @JsonName("orderCode")
    val orderCode: String? = null,
    @JsonName("id")
    val id: String? = null,
    @JsonName("isDel")
    val isDel: Int? = null,
    @JsonName("orderOriginCode")
    val orderOriginCode: String? = null,
    @JsonName("memberId")
    val memberId: String? = null,
    @JsonName("nickName")
    val nickName: String? = null,
    @JsonName("status")
    val status: Int? = null
) : Parcelable {
    // Reads must follow the exact order and types of writeToParcel; a field added, removed or
    // moved on only one side shifts every later value into the wrong property.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(updateUserName)
        // Nullable Int and Double fields go through writeValue, which stores a type tag, so null
        // comes back as null rather than 0; the constructor reads them with readValue and a safe
        // cast.
        parcel.writeValue(channel)
        parcel.writeString(updateUser)
        parcel.writeString(createUserName)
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
        parcel.writeString(id)
        parcel.writeValue(isDel)
        parcel.writeString(orderOriginCode)
        parcel.writeString(memberId)
        parcel.writeString(nickName)
        parcel.writeValue(status)
    }

    // 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the creator through a static field named CREATOR, which naming the companion
    // object provides.
    companion object CREATOR : Parcelable.Creator<SalesReturnResult> {
        override fun createFromParcel(parcel: Parcel): SalesReturnResult {
            return SalesReturnResult(parcel)
        }

        /**
         * Slots stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<SalesReturnResult?> {
            return arrayOfNulls(size)
        }
    }
}
