/*
 * Holds one sales return record as Gson maps it from JSON through the SerializedName keys, and
 * lets the record be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must list the fields in the same order, because a Parcel is read back by
 * position and not by name. The CREATOR companion rebuilds instances through that constructor.
 * Nullable numbers use writeValue and readValue so that a missing value stays null after the round
 * trip.
 */
package com.melbebex.jxcapp.jxc.bean.sales

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor, and a JSON key
 * that is absent leaves its property null.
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
    // Reads the fields in exactly the order writeToParcel writes them, so a read out of step would
    // shift every later field. readValue returns a boxed value or null, and as? turns a value of
    // the wrong type into null instead of throwing. For example, if channel was null when written,
    // it comes back as null, not 0.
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

    // This write order is the Parcel layout. A new property must be added here and in the Parcel
    // constructor at the same position. The flags argument is not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accountName)
        parcel.writeString(updateUserName)
        // writeValue stores a type tag with the value, so a null Int can be told apart from a
        // number. writeInt has no way to carry null.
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

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it to Java as the static CREATOR field that the
    // Parcelable contract looks up.
    companion object CREATOR : Parcelable.Creator<SalesReturnResult> {
        override fun createFromParcel(parcel: Parcel): SalesReturnResult {
            return SalesReturnResult(parcel)
        }

        /**
         * Returns an empty array of the requested size, which the framework fills when it
         * unparcels an array of these records.
         */
        override fun newArray(size: Int): Array<SalesReturnResult?> {
            return arrayOfNulls(size)
        }
    }
}
