/*
 * Holds one purchase order record returned by the server. Gson fills it from the JSON keys named
 * in the SerializedName annotations; note that supplierId is read from the "supplierCode" key. It
 * also implements Parcelable so it can be passed between Android components. writeToParcel writes
 * all 23 fields in declaration order and the Parcel constructor reads them back in that same
 * order, so the two must always change together.
 */
package com.melbebex.android.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 经销商进货
 * 进货返回接口的实体
 */

data class PurchaseResult(

        @field:SerializedName("supplierName")
    val supplierName: String? = null,

        @field:SerializedName("supplierCode")
    val supplierId: String? = null,

        @field:SerializedName("accountName")
    val accountName: String? = null,

        @field:SerializedName("updateUserName")
    val updateUserName: String? = null,

        @field:SerializedName("channel")
    val channel: Int? = null,

        @field:SerializedName("updateUser")
    val updateUser: String? = null,

        @field:SerializedName("createUserName")
    val createUserName: String? = null,

        @field:SerializedName("remark")
    val remark: String? = null,

        @field:SerializedName("updateTime")
    val updateTime: String? = null,

        @field:SerializedName("storeId")
    val storeId: String? = null,

        @field:SerializedName("version")
    val version: String? = null,

        @field:SerializedName("orderTransactionMoney")
    val orderTransactionMoney: Double? = null,

        @field:SerializedName("accountId")
    val accountId: String? = null,

        @field:SerializedName("createTime")
    val createTime: String? = null,

        @field:SerializedName("orderSkuQty")
    val orderSkuQty: Int? = null,

        @field:SerializedName("orderSpuQty")
    val orderSpuQty: Int? = null,

        @field:SerializedName("tenantId")
    val tenantId: String? = null,

        @field:SerializedName("transTypeId")
    val transTypeId: String? = null,

        @field:SerializedName("createUser")
    val createUser: String? = null,

        @field:SerializedName("orderCode")
    val orderCode: String? = null,

        @field:SerializedName("id")
    val id: String? = null,

        @field:SerializedName("isDel")
    val isDel: Int? = null,

        @field:SerializedName("status")
    val status: Int? = null

) : Parcelable {

    // Reads each value by position, in exactly the order writeToParcel wrote it, so a single
    // mismatch shifts every later field. Nullable numbers are read with readValue plus a safe
    // cast, so a null that was written comes back as null rather than 0.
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
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    // Strings go through writeString, which accepts null. Boxed Int and Double values go through
    // writeValue, which stores a type tag so that null survives the round trip. To add a field,
    // insert it at the same position here and in the Parcel constructor.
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

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Must be named CREATOR so the Android framework can find it when unparcelling.
    companion object CREATOR : Parcelable.Creator<PurchaseResult> {
        /**
         * Delegates to the Parcel constructor, which depends on the field order written by
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): PurchaseResult {
            return PurchaseResult(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<PurchaseResult?> {
            return arrayOfNulls(size)
        }
    }
}
