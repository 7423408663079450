/*
 * Holds one store staff user record: Gson fills it from JSON using the SerializedName keys, and
 * Android passes it between components as a Parcelable. writeToParcel writes all 24 properties in
 * declaration order, and the Parcel constructor reads them back in exactly that order. Any field
 * added, removed or reordered must change both in step, or later values shift into the wrong
 * properties. The CREATOR companion lets the framework rebuild instances through that constructor.
 */
package com.melbebex.android.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property but customIsSelected is an immutable nullable value defaulting to null;
 * customIsSelected is the only var and defaults to false.
 */
data class StoreUserInfo(

    @SerializedName("createUserId")
    val createUserId: String? = null,

    @SerializedName("gender")
    val gender: String? = null,

    @SerializedName("updateUserId")
    val updateUserId: String? = null,

    @SerializedName("idCard")
    val idCard: String? = null,

    @SerializedName("roleId")
    val roleId: String? = null,

    @SerializedName("updateUserName")
    val updateUserName: String? = null,

    @SerializedName("createUserName")
    val createUserName: String? = null,

    @SerializedName("phoneNum")
    val phoneNum: String? = null,

    @SerializedName("updateTime")
    val updateTime: String? = null,

    @SerializedName("staffNum")
    val staffNum: String? = null,

    @SerializedName("storeId")
    val storeId: String? = null,

    @SerializedName("userName")
    val userName: String? = null,

    @SerializedName("userAge")
    val userAge: String? = null,

    @SerializedName("commonSort")
    val commonSort: String? = null,

    @SerializedName("lastLoginTime")
    val lastLoginTime: String? = null,

    @SerializedName("createTime")
    val createTime: String? = null,

    @SerializedName("roleName")
    val roleName: String? = null,

    @SerializedName("tenantId")
    val tenantId: String? = null,

    @SerializedName("commonStatus")
    val commonStatus: Int? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("userType")
    val userType: String? = null,

    @SerializedName("headPortrait")
    val headPortrait: String? = null,

    @SerializedName("isDel")
    val isDel: Int? = null,

    var customIsSelected: Boolean = false

) : Parcelable {
    // Reads positionally, mirroring writeToParcel. commonStatus and isDel use readValue, so a null
    // written by writeValue comes back as null, and the safe cast gives null for any non-Int
    // value. The final byte becomes true for any nonzero value.
    constructor(parcel: Parcel) : this(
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
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readByte() != 0.toByte()
    ) {
    }

    // The nullable Ints go through writeValue because it records a type tag, which lets null
    // survive the round trip. customIsSelected becomes byte 1 or 0; for example, true writes 1,
    // which the constructor reads back as 1 != 0, giving true.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(gender)
        parcel.writeString(updateUserId)
        parcel.writeString(idCard)
        parcel.writeString(roleId)
        parcel.writeString(updateUserName)
        parcel.writeString(createUserName)
        parcel.writeString(phoneNum)
        parcel.writeString(updateTime)
        parcel.writeString(staffNum)
        parcel.writeString(storeId)
        parcel.writeString(userName)
        parcel.writeString(userAge)
        parcel.writeString(commonSort)
        parcel.writeString(lastLoginTime)
        parcel.writeString(createTime)
        parcel.writeString(roleName)
        parcel.writeString(tenantId)
        parcel.writeValue(commonStatus)
        parcel.writeString(id)
        parcel.writeString(userType)
        parcel.writeString(headPortrait)
        parcel.writeValue(isDel)
        parcel.writeByte(if (customIsSelected) 1 else 0)
    }

    // Returns 0, declaring no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field the framework looks up
    // to unparcel this class.
    companion object CREATOR : Parcelable.Creator<StoreUserInfo> {
        override fun createFromParcel(parcel: Parcel): StoreUserInfo {
            return StoreUserInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, ready for the caller to
         * fill.
         */
        override fun newArray(size: Int): Array<StoreUserInfo?> {
            return arrayOfNulls(size)
        }
    }

}
