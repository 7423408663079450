/*
 * Holds one sales return record: Gson fills it from JSON by the SerializedName keys, and the
 * Parcelable members let Android copy it between components. writeToParcel flattens the 25
 * properties into a Parcel in declaration order, and the Parcel constructor, called through
 * CREATOR, reads them back in that same order. Strings travel as strings, and the nullable numbers
 * travel as tagged values so that null survives the round trip.
 */
package com.melbebex.android.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, and each SerializedName matches its property name.
 */
data class SalesReturnResult(
    @SerializedName("accountName")
    val accountName: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("channel")
    val channel: Int? = null,
    @SerializedName("updateUser")
    val updateUser: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("orderOriginId")
    val orderOriginId: String? = null,
    @SerializedName("orderTransactionMoney")
    val orderTransactionMoney: Double? = null,
    @SerializedName("accountId")
    val accountId: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("orderSkuQty")
    val orderSkuQty: Int? = null,
    @SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("transTypeId")
    val transTypeId: String? = null,
    @SerializedName("createUser")
    val createUser: String? = null,
    @SerializedName("orderCode")
    val orderCode: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("orderOriginCode")
    val orderOriginCode: String? = null,
    @SerializedName("memberId")
    val memberId: String? = null,
    @SerializedName("nickName")
    val nickName: String? = null,
    @SerializedName("status")
    val status: Int? = null
) : Parcelable {
    // Reads each field in exactly the order writeToParcel writes it, so adding, removing or
    // reordering a property means changing both places. A mismatch would shift every later read
    // onto the wrong value. For numbers, readValue returns the stored object and the `as? Int` or
    // `as? Double` cast keeps a written null as null rather than 0. For example, channel written
    // as null comes back null, and 3 comes back 3.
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

    // Nullable Int and Double fields use writeValue instead of writeInt or writeDouble, because
    // writeValue stores a type tag that can also represent null. The Parcel constructor relies on
    // that tag when it reads the values back.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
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

    // Returns 0 because the fields are only strings and boxed numbers, and none of them is a file
    // descriptor that would need a flag.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that it compiles to the static CREATOR field that Android
    // looks up when it unparcels this class.
    companion object CREATOR : Parcelable.Creator<SalesReturnResult> {
        override fun createFromParcel(parcel: Parcel): SalesReturnResult {
            return SalesReturnResult(parcel)
        }

        /**
         * Returns an array of the requested size with every entry null; the caller fills in the
         * entries.
         */
        override fun newArray(size: Int): Array<SalesReturnResult?> {
            return arrayOfNulls(size)
        }
    }
}
