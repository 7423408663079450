/*
 * Holds one store user record read from JSON through Gson's SerializedName keys, and lets it
 * travel between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order, so the two
 * must be changed together. customIsSelected has no SerializedName and travels in the parcel as
 * one trailing byte.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so StoreUserInfo() builds a record with all fields null and
 * customIsSelected false. customIsSelected is the only var, so it is the one field that can be
 * toggled after construction.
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
        var customIsSelected:Boolean = false
) : Parcelable {
    // Reads values strictly in writeToParcel's order. The 19th and 23rd values (commonStatus,
    // isDel) use readValue because they are nullable Ints, and a null written by writeValue reads
    // back as null. The as? Int cast yields null instead of throwing if the value is not an Int.
    // The last byte restores customIsSelected, where any nonzero byte means true.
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
            parcel.readByte() != 0.toByte()) {
    }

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
        // writeValue rather than writeInt, so a null commonStatus survives the round trip without
        // a sentinel number.
        parcel.writeValue(commonStatus)
        parcel.writeString(id)
        parcel.writeString(userType)
        parcel.writeString(headPortrait)
        parcel.writeValue(isDel)
        // Written as 1 for true and 0 for false, matching the nonzero check in the Parcel
        // constructor.
        parcel.writeByte(if (customIsSelected) 1 else 0)
    }

    // Returns 0 because none of the fields holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds the static CREATOR field generated from this named companion object when it
    // rebuilds a StoreUserInfo from a Parcel.
    companion object CREATOR : Parcelable.Creator<StoreUserInfo> {
        override fun createFromParcel(parcel: Parcel): StoreUserInfo {
            return StoreUserInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<StoreUserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
