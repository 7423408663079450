package com.melbebex.android.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Every property is nullable and defaults to null, so SupplierInfo() builds an instance with no
 * fields set, and any field may be absent.
 */
data class SupplierInfo(
    @field:c_2("createUserId")
    val createUserId: String? = null,
    @field:c_2("blank2")
    val blank2: String? = null,
    @field:c_2("blank3")
    val blank3: String? = null,
    @field:c_2("blank1")
    val blank1: String? = null,
    @field:c_2("createUserName")
    val createUserName: String? = null,
    @field:c_2("cityId")
    val cityId: String? = null,
    @field:c_2("supplierCode")
    val supplierCode: String? = null,
    @field:c_2("cityName")
    val cityName: String? = null,
    @field:c_2("detailedAddress")
    val detailedAddress: String? = null,
    @field:c_2("id")
    val id: String? = null,
    @field:c_2("supplierName")
    var supplierName: String? = null,
    @field:c_2("supplierAddress")
    val supplierAddress: String? = null,
    @field:c_2("districtName")
    val districtName: String? = null,
    @field:c_2("updateUserId")
    val updateUserId: String? = null,
    @field:c_2("contactName")
    val contactName: String? = null,
    @field:c_2("updateUserName")
    val updateUserName: String? = null,
    @field:c_2("contactPhoneBlank")
    val contactPhoneBlank: String? = null,
    @field:c_2("updateTime")
    val updateTime: String? = null,
    @field:c_2("storeId")
    val storeId: String? = null,
    @field:c_2("provinceId")
    val provinceId: String? = null,
    @field:c_2("commonSort")
    val commonSort: String? = null,
    @field:c_2("districtId")
    val districtId: String? = null,
    @field:c_2("createTime")
    val createTime: String? = null,
    @field:c_2("tenantId")
    val tenantId: String? = null,
    @field:c_2("commonStatus")
    val commonStatus: Int? = null,
    @field:c_2("provinceName")
    val provinceName: String? = null,
    @field:c_2("contactPhone")
    val contactPhone: String? = null,
    @field:c_2("isDel")
    val isDel: Int? = null,
    @field:c_2("remarks")
    val remarks: String? = null
) : Parcelable {
  // Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering a
  // property means changing both places, or every later field is read shifted.
  constructor(
    parcel: Parcel
  ) : this(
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

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // The write order matches the constructor's reads one for one: 24 strings, commonStatus, two
    // strings, isDel, remarks.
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
    // writeValue rather than writeInt, so a null commonStatus comes back as null after readValue
    // instead of failing on unboxing.
    parcel.writeValue(commonStatus)
    parcel.writeString(provinceName)
    parcel.writeString(contactPhone)
    // Like commonStatus, isDel is written with writeValue so it stays nullable across the parcel.
    parcel.writeValue(isDel)
    parcel.writeString(remarks)
  }

  // Returns 0 because no field holds a file descriptor.
  override fun describeContents(): Int {
    return 0
  }

  // Parcelable needs a static field named CREATOR, and the named companion object supplies it.
  companion object CREATOR : Parcelable.Creator<SupplierInfo> {
    override fun createFromParcel(parcel: Parcel): SupplierInfo {
      return SupplierInfo(parcel)
    }

    override fun newArray(size: Int): Array<SupplierInfo?> {
      return arrayOfNulls(size)
    }
  }
}
