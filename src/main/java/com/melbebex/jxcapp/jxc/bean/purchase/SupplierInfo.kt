/*
 * Holds one supplier record that Gson fills from JSON using the keys in the SerializedName
 * annotations, and lets it be passed between Android components as a Parcelable. All fields are
 * nullable and default to null. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order. The CREATOR companion is how the framework calls
 * that constructor when it rebuilds an instance.
 */
package com.melbebex.jxcapp.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Only supplierName is a var, so it is the one field that can be changed after construction; every
 * other field keeps the value it was built with.
 */
data class SupplierInfo(
    @SerializedName("createUserId")
    val createUserId: String? = null,
    @SerializedName("blank2")
    val blank2: String? = null,
    @SerializedName("blank3")
    val blank3: String? = null,
    @SerializedName("blank1")
    val blank1: String? = null,
    @SerializedName("createUserName")
    val createUserName: String? = null,
    @SerializedName("cityId")
    val cityId: String? = null,
    @SerializedName("supplierCode")
    val supplierCode: String? = null,
    @SerializedName("cityName")
    val cityName: String? = null,
    @SerializedName("detailedAddress")
    val detailedAddress: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("supplierName")
    var supplierName: String? = null,
    @SerializedName("supplierAddress")
    val supplierAddress: String? = null,
    @SerializedName("districtName")
    val districtName: String? = null,
    @SerializedName("updateUserId")
    val updateUserId: String? = null,
    @SerializedName("contactName")
    val contactName: String? = null,
    @SerializedName("updateUserName")
    val updateUserName: String? = null,
    @SerializedName("contactPhoneBlank")
    val contactPhoneBlank: String? = null,
    @SerializedName("updateTime")
    val updateTime: String? = null,
    @SerializedName("storeId")
    val storeId: String? = null,
    @SerializedName("provinceId")
    val provinceId: String? = null,
    @SerializedName("commonSort")
    val commonSort: String? = null,
    @SerializedName("districtId")
    val districtId: String? = null,
    @SerializedName("createTime")
    val createTime: String? = null,
    @SerializedName("tenantId")
    val tenantId: String? = null,
    @SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @SerializedName("provinceName")
    val provinceName: String? = null,
    @SerializedName("contactPhone")
    val contactPhone: String? = null,
    @SerializedName("isDel")
    val isDel: Int? = null,
    @SerializedName("remarks")
    val remarks: String? = null
) : Parcelable {
    // Reads the 29 values back in the order the primary constructor declares them, which is also
    // the order writeToParcel writes them. readString gives back null for a string written as
    // null. The two Int fields, commonStatus at position 25 and isDel at position 28, use
    // readValue with a safe cast, so a null that was written comes back as null.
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
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    // The write order must match the Parcel constructor step for step. If a field is added or
    // moved on only one side, every value after it is read into the wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createUserId)
        parcel.writeString(blank2)
        parcel.writeString(blank3)
        parcel.writeString(blank1)
        parcel.writeString(createUserName)
        parcel.writeString(cityId)
        parcel.writeString(supplierCode)
        parcel.writeString(cityName)
        parcel.writeString(detailedAddress)
        parcel.writeString(id)
        parcel.writeString(supplierName)
        parcel.writeString(supplierAddress)
        parcel.writeString(districtName)
        parcel.writeString(updateUserId)
        parcel.writeString(contactName)
        parcel.writeString(updateUserName)
        parcel.writeString(contactPhoneBlank)
        parcel.writeString(updateTime)
        parcel.writeString(storeId)
        parcel.writeString(provinceId)
        parcel.writeString(commonSort)
        parcel.writeString(districtId)
        parcel.writeString(createTime)
        parcel.writeString(tenantId)
        // writeValue is used instead of writeInt because it stores a type tag, so a null Int can
        // be written and read back as null rather than forced to a number.
        parcel.writeValue(commonStatus)
        parcel.writeString(provinceName)
        parcel.writeString(contactPhone)
        parcel.writeValue(isDel)
        parcel.writeString(remarks)
    }

    // Returning 0 tells the framework that the written contents include no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes it as the static CREATOR field, which the Parcelable
    // mechanism looks up to rebuild instances.
    companion object CREATOR : Parcelable.Creator<SupplierInfo> {
        override fun createFromParcel(parcel: Parcel): SupplierInfo {
            return SupplierInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the caller to fill.
         */
        override fun newArray(size: Int): Array<SupplierInfo?> {
            return arrayOfNulls(size)
        }
    }
}
