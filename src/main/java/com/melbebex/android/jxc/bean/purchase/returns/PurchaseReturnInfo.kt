/*
 * Holds one purchase-return order record as Gson maps it from JSON, and lets Android pass it
 * between components as a Parcelable. Gson fills each property from the key in its SerializedName
 * annotation. writeToParcel flattens the fields in a fixed order, and CREATOR.createFromParcel
 * calls the Parcel constructor, which reads them back in that same order, so the two lists must
 * always change together.
 */
package com.melbebex.android.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON stays null. The
 * JSON key supplierCode fills supplierId.
 */
data class PurchaseReturnInfo(
    @SerializedName("supplierName")
    val supplierName: String? = null,
    @SerializedName("supplierCode")
    val supplierId: String? = null,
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
    @SerializedName("orderOriginCode")
    val orderOriginCode: String? = null,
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
    @SerializedName("status")
    val status: Int? = null,
) : Parcelable {
    // Reads all 25 fields in exactly the order writeToParcel wrote them. A shifted or missing read
    // would put values into the wrong properties. Nullable numbers use readValue with a safe cast,
    // so a null survives the round trip: channel null is written as a null marker, readValue
    // returns null, and as? Int gives null rather than 0.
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

    // Strings go through writeString, and nullable Int and Double go through writeValue, because
    // writeInt and writeDouble cannot carry null. The flags argument is ignored.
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

    // Returning 0 declares that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
    // when it rebuilds this class from a Parcel.
    companion object CREATOR : Parcelable.Creator<PurchaseReturnInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnInfo {
            return PurchaseReturnInfo(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, which the caller fills.
         */
        override fun newArray(size: Int): Array<PurchaseReturnInfo?> {
            return arrayOfNulls(size)
        }
    }


}
