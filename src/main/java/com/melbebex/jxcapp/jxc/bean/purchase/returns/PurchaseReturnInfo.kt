/*
 * Holds one purchase return order record, filled by Gson from JSON whose keys are given in each
 * @SerializedName, and made Parcelable so it can travel between Android components in a Bundle or
 * Intent. The secondary constructor and writeToParcel must handle the same 25 fields in the same
 * order, because a Parcel carries no field names. Strings go through writeString/readString, while
 * the nullable Int and Double fields go through writeValue/readValue, which keep null distinct
 * from zero.
 */
package com.melbebex.jxcapp.jxc.bean.purchase.returns

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor, and any
 * key missing from the JSON leaves its property null. The property supplierId is bound to the JSON
 * key supplierCode.
 */
data class PurchaseReturnInfo(

    /**
     * 供应商
     */
    @SerializedName("supplierName")
    val supplierName: String? = null,

    /**
     * 供应商id
     */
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
    val status: Int? = null
) : Parcelable {
    // Android finds this companion through the static CREATOR field and uses it to rebuild
    // instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<PurchaseReturnInfo> {
        override fun createFromParcel(parcel: Parcel): PurchaseReturnInfo {
            return PurchaseReturnInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, which Android then fills
         * itself.
         */
        override fun newArray(size: Int): Array<PurchaseReturnInfo?> {
            return arrayOfNulls(size)
        }
    }

    // Reads values in exactly the order writeToParcel writes them, so any added, removed or moved
    // field must change both places at the same position, or later values shift into the wrong
    // properties. For example, readValue returns whatever writeValue stored for channel, null
    // included, and the as? cast turns a value of an unexpected type into null instead of
    // throwing.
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

    // writeValue writes a type tag before each boxed number, so a null status is read back as null
    // rather than 0.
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

    // Returns zero because the written contents hold no file descriptors.
    override fun describeContents(): Int {
        return 0
    }
}
